/*
 * Immutable once built: all four values are set in the constructor and returned as given, null or
 * empty included, since no getter checks anything.
 */
package com.pelnenor.ncheckcloud.logic.communication.util;

/**
 * Where the server is and the device credentials it issued at registration.
 */
public class ConnectionParameters {

	private final String url;
	private final boolean cloud;
	private final String deviceUsername;
	private final String devicePassword;

	public ConnectionParameters(String url, boolean cloud, String deviceUsername, String devicePassword) {
		this.url = url;
		this.cloud = cloud;
		this.deviceUsername = deviceUsername;
		this.devicePassword = devicePassword;
	}

	public String getDevicePassword() {
		return devicePassword;
	}

	public String getDeviceUsername() {
		return deviceUsername;
	}

	public String getURL() {
		return url;
	}

}
