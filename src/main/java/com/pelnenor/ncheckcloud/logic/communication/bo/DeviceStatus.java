/*
 * Two states a Device can be in: ENABLED or DISABLED.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

public enum DeviceStatus {
	ENABLED, DISABLED
}
