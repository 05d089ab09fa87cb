/*
 * Two device modes, USER or GROUP, carried by DeviceRegistrationStatus.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

public enum DeviceMode {
	USER, GROUP
}
