package com.pelnenor.ncheckcloud.logic.communication.util;

/**
 * Thrown when the device has no credentials the server accepts.
 */
public class DeviceNotRegisteredException extends Exception {

	public DeviceNotRegisteredException(String message) {
		super(message);
	}

}
