/*
 * Four event kinds: check in, check out, unidentified, not known.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

public enum EventType {
	CHECKIN, CHECKOUT, UNIDENTIFIED, NOTKNOWN
}
