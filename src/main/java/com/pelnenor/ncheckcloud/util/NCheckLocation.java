/*
 * Holds one location's coordinates, altitude, optional address and source, with accuracy recorded
 * only when the source Location has one. Values are set at construction and only read afterwards.
 */
package com.pelnenor.ncheckcloud.util;

import android.location.Location;

import com.pelnenor.ncheckcloud.logic.communication.bo.LocationSource;

public class NCheckLocation {
	/**
	 * Doubles are narrowed to float; near 150 degrees a float step is about 1.5e-5 degrees, under
	 * 2 m.
	 */
	private float latitude;
	private float longitude;
	private float altitude;
	private String address;
	private float accuracy;
	/**
	 * Stays false, with accuracy 0, when built from raw values or from a Location without
	 * accuracy.
	 */
	private boolean hasAccuracy = false;
	private LocationSource locationSource;

	public NCheckLocation(float latitude, float longitude, float altitude, String address, LocationSource locationSource) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.address = address;
		this.locationSource = locationSource;
	}

	public NCheckLocation(Location location) {
		// A Location is always tagged as GPS here, whatever provider produced it.
		this(((float) location.getLatitude()), (float) location.getLongitude(), (float) location.getAltitude(), null, LocationSource.GPS);
		// The assignment inside the if both sets the flag and gates the copy.
		if (hasAccuracy = location.hasAccuracy())
			accuracy = location.getAccuracy();
	}

	public NCheckLocation(Location location, String address) {
		this(((float) location.getLatitude()), (float) location.getLongitude(), (float) location.getAltitude(), address, LocationSource.GPS);
		if (hasAccuracy = location.hasAccuracy())
			accuracy = location.getAccuracy();
	}

	public float getAccuracy() {
		return accuracy;
	}

	public String getAddress() {
		return address;
	}

	public float getAltitude() {
		return altitude;
	}

	public float getLatitude() {
		return latitude;
	}

	public LocationSource getLocationSource() {
		return locationSource;
	}

	public float getLongitude() {
		return longitude;
	}

	public boolean hasAccuracy() {
		return hasAccuracy;
	}

}
