/*
 * Bundles, in one object, a device's credentials, the Device itself, its default peripheral
 * configuration, restricted locations, the last event log and the person's current EventType. It
 * also carries the device settings, service info, per-key update times and a thumbnail. Each field
 * has a plain getter and setter with no copying or checks, so the collections and the byte array
 * are shared with whoever set them.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

import java.util.Collection;

public class DeviceView {
	private String devicePassword;
	private String deviceUsername;
	private Device device;
	private PeripheralConfiguration defaultPeripheralConfiguration;
	private Collection<RestrictedLocation> restrictedLocation;
	private Eventlog lastEventlog;
	/**
	 * Uses the same EventType values as event logs, so it can also hold UNIDENTIFIED or NOTKNOWN.
	 */
	private EventType personCurrentStatus;
	private Collection<DeviceSetting> deviceSettings;
	private ServiceInfo serviceInfo;
	/**
	 * DeviceUpdate equality uses only its key, so contains or remove on this collection matches by
	 * key whatever the stored date.
	 */
	private Collection<DeviceUpdate> deviceUpdates;
	/**
	 * Raw image bytes, unlike DeviceRegistrationStatus, which keeps its thumbnail as Base64 text.
	 * getThumbnail returns this very array, so changes to it alter the view.
	 */
	private byte[] thumbnail;

	public PeripheralConfiguration getDefaultPeripheralConfiguration() {
		return defaultPeripheralConfiguration;
	}

	public Device getDevice() {
		return device;
	}

	public String getDevicePassword() {
		return devicePassword;
	}

	public Collection<DeviceSetting> getDeviceSettings() {
		return deviceSettings;
	}

	public Collection<DeviceUpdate> getDeviceUpdates() {
		return deviceUpdates;
	}

	public String getDeviceUsername() {
		return deviceUsername;
	}

	public Eventlog getLastEventlog() {
		return lastEventlog;
	}

	public EventType getPersonCurrentStatus() {
		return personCurrentStatus;
	}

	public Collection<RestrictedLocation> getRestrictedLocation() {
		return restrictedLocation;
	}

	public ServiceInfo getServiceInfo() {
		return serviceInfo;
	}

	public byte[] getThumbnail() {
		return thumbnail;
	}

	public void setDefaultPeripheralConfiguration(final PeripheralConfiguration defaultPeripheralConfiguration) {
		this.defaultPeripheralConfiguration = defaultPeripheralConfiguration;
	}

	public void setDevice(final Device device) {
		this.device = device;
	}

	public void setDevicePassword(final String devicePassword) {
		this.devicePassword = devicePassword;
	}

	public void setDeviceSettings(final Collection<DeviceSetting> deviceSettings) {
		this.deviceSettings = deviceSettings;
	}

	public void setDeviceUpdates(final Collection<DeviceUpdate> deviceUpdates) {
		this.deviceUpdates = deviceUpdates;
	}

	public void setDeviceUsername(final String deviceUsername) {
		this.deviceUsername = deviceUsername;
	}

	public void setLastEventlog(final Eventlog lastEventlog) {
		this.lastEventlog = lastEventlog;
	}

	public void setPersonCurrentStatus(final EventType personCurrentStatus) {
		this.personCurrentStatus = personCurrentStatus;
	}

	public void setRestrictedLocation(final Collection<RestrictedLocation> restrictedLocation) {
		this.restrictedLocation = restrictedLocation;
	}

	public void setServiceInfo(final ServiceInfo serviceInfo) {
		this.serviceInfo = serviceInfo;
	}

	public void setThumbnail(final byte[] thumbnail) {
		this.thumbnail = thumbnail;
	}
}
