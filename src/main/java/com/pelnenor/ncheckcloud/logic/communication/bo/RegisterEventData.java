/*
 * Mutable input for registering an event: a list of EventIdData entries, an event type, a time
 * string, location fields tagged with their LocationSource, a timezone, a bypass string and an
 * employee code, all set and read through getters and setters.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

import java.util.List;

public class RegisterEventData {

	/**
	 * Has no default, so getRegisterEventIdData() returns null until set. The list is kept by
	 * reference.
	 */
	private List<EventIdData> registerEventIdData;
	private EventType eventType;
	private String time;
	/**
	 * Defaults to NOT_AVAILABLE. When no source is set, lat and lon stay at 0.0, which is itself a
	 * valid coordinate, so check the source before using them.
	 */
	private LocationSource locationSource = LocationSource.NOT_AVAILABLE;
	private String address;
	private double lat;
	private double lon;
	/**
	 * Plain int that defaults to 0; this class fixes no unit for it.
	 */
	private int timezone;
	/**
	 * Starts as an empty string, so getBypass() returns a non-null value until setBypass(null) is
	 * called.
	 */
	private String bypass = "";
	private String employeeCode;

	public String getAddress() {
		return address;
	}

	public String getBypass() {
		return bypass;
	}

	public String getEmployeeCode() {
		return employeeCode;
	}

	public EventType getEventType() {
		return eventType;
	}

	public double getLat() {
		return lat;
	}

	public LocationSource getLocationSource() {
		return locationSource;
	}

	public double getLon() {
		return lon;
	}

	public List<EventIdData> getRegisterEventIdData() {
		return registerEventIdData;
	}

	public String getTime() {
		return time;
	}

	public int getTimezone() {
		return timezone;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setBypass(String bypass) {
		this.bypass = bypass;
	}

	public void setEmployeeCode(String employeeCode) {
		this.employeeCode = employeeCode;
	}

	public void setEventType(EventType eventType) {
		this.eventType = eventType;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLocationSource(LocationSource locationSource) {
		this.locationSource = locationSource;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public void setRegisterEventIdData(List<EventIdData> registerEventIdData) {
		this.registerEventIdData = registerEventIdData;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTimezone(int timezone) {
		this.timezone = timezone;
	}

}
