/*
 * Plain holder with a getter and a setter for each field and no checks: coordinates are not
 * range-tested, and the radius may be zero or negative.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

/**
 * A circle of radius metres around a point, inside which events are allowed.
 */
public class RestrictedLocation {

	private double latitude;
	private double longitude;
	private int radius;
	/**
	 * False until set, so the bypass is off by default.
	 */
	private boolean allowBypass;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getRadius() {
		return radius;
	}

	public boolean isAllowBypass() {
		return allowBypass;
	}

	public void setAllowBypass(boolean allowBypass) {
		this.allowBypass = allowBypass;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

}
