/*
 * Carries a device's registration result: login credentials, whether it is registered, its mode,
 * display texts, customer, group and user ids, setting collections, peripherals, restricted
 * locations and a thumbnail image. Most members are plain pass-through getters and setters. The
 * thumbnail is the exception: it is stored as Base64 text and turned back into bytes on read. The
 * two thumbnail setters overwrite each other, so the last call wins, except that a null byte array
 * is ignored.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

import android.util.Base64;

import java.util.Collection;

public class DeviceRegistrationStatus {
	private String deviceUserName;
	private String devicePassword;
	/**
	 * Primitive fields such as registered, facesAvailable, offlineEnabled, resultDialogTimeout and
	 * the three ids default to false or zero when never set. A reader therefore cannot tell an
	 * unset value from a real false or zero.
	 */
	private boolean registered;
	private DeviceMode deviceMode;
	private boolean facesAvailable;
	private boolean offlineEnabled;
	private int resultDialogTimeout;
	private long customerId;
	private String deviceCode;
	private String header;
	private String subHeader;
	private String groupCode;
	private long groupId;
	private long userId;
	private Collection<DeviceSetting> deviceSettings;
	private Collection<GroupSetting> groupSettings;
	private Collection<Peripheral> peripherals;
	private Collection<RestrictedLocation> restrictedLocations;
	private Collection<CustomSetting> customSettings;
	/**
	 * Holds the image as Base64 text, not bytes; setThumpnail(String) stores whatever text it is
	 * given without checking it.
	 */
	private String thumpnail;

	public Collection<CustomSetting> getCustomSettings() {
		return customSettings;
	}
	public long getCustomerId() {
		return customerId;
	}
	public String getDeviceCode() {
		return deviceCode;
	}

	public DeviceMode getDeviceMode() {
		return deviceMode;
	}

	public String getDevicePassword() {
		return devicePassword;
	}
	public Collection<DeviceSetting> getDeviceSettings() {
		return deviceSettings;
	}
	public String getDeviceUserName() {
		return deviceUserName;
	}
	public String getGroupCode() {
		return groupCode;
	}
	public long getGroupId() {
		return groupId;
	}
	public Collection<GroupSetting> getGroupSettings() {
		return groupSettings;
	}
	public String getHeader() {
		return header;
	}
	public Collection<Peripheral> getPeripherals() {
		return peripherals;
	}
	public Collection<RestrictedLocation> getRestrictedLocations() {
		return restrictedLocations;
	}
	public int getResultDialogTimeout() {
		return resultDialogTimeout;
	}
	public String getSubHeader() {
		return subHeader;
	}
	/**
	 * Decodes the stored text with Base64.DEFAULT on each call, so every call returns a new array,
	 * and it returns null when nothing is stored. Text set through setThumpnail(String) that is
	 * not valid Base64 makes the decode throw IllegalArgumentException.
	 */
	public byte[] getThumpnail() {
		return thumpnail != null ? Base64.decode(thumpnail, Base64.DEFAULT) : null;
	}
	public long getUserId() {
		return userId;
	}
	public boolean isFacesAvailable() {
		return facesAvailable;
	}
	public boolean isOfflineEnabled() {
		return offlineEnabled;
	}
	public boolean isRegistered() {
		return registered;
	}
	public void setCustomSettings(final Collection<CustomSetting> customSettings) {
		this.customSettings = customSettings;
	}
	public void setCustomerId(final long customerId) {
		this.customerId = customerId;
	}
	public void setDeviceCode(final String deviceCode) {
		this.deviceCode = deviceCode;
	}
	public void setDeviceMode(final DeviceMode deviceMode) {
		this.deviceMode = deviceMode;
	}
	public void setDevicePassword(final String devicePassword) {
		this.devicePassword = devicePassword;
	}
	public void setDeviceSettings(final Collection<DeviceSetting> deviceSettings) {
		this.deviceSettings = deviceSettings;
	}
	public void setDeviceUserName(final String deviceUserName) {
		this.deviceUserName = deviceUserName;
	}
	public void setFacesAvailable(final boolean facesAvailable) {
		this.facesAvailable = facesAvailable;
	}
	public void setGroupCode(final String groupCode) {
		this.groupCode = groupCode;
	}
	public void setGroupId(final long groupId) {
		this.groupId = groupId;
	}
	public void setGroupSettings(final Collection<GroupSetting> groupSettings) {
		this.groupSettings = groupSettings;
	}
	public void setHeader(final String header) {
		this.header = header;
	}
	public void setOfflineEnabled(final boolean offlineEnabled) {
		this.offlineEnabled = offlineEnabled;
	}
	public void setPeripherals(final Collection<Peripheral> peripherals) {
		this.peripherals = peripherals;
	}
	public void setRegistered(final boolean registered) {
		this.registered = registered;
	}
	public void setRestrictedLocations(final Collection<RestrictedLocation> restrictedLocations) {
		this.restrictedLocations = restrictedLocations;
	}
	public void setResultDialogTimeout(final int resultDialogTimeout) {
		this.resultDialogTimeout = resultDialogTimeout;
	}
	public void setSubHeader(final String subHeader) {
		this.subHeader = subHeader;
	}
	/**
	 * Stores the text as given, so passing null here clears the thumbnail. Both overloads accept
	 * null, so a bare null argument does not compile; it needs a cast to String or byte[].
	 */
	public void setThumpnail(final String thumpnail) {
		this.thumpnail = thumpnail;
	}
	/**
	 * Encodes with the same Base64.DEFAULT flag that getThumpnail decodes with, so bytes set here
	 * come back equal. A null array leaves any earlier thumbnail in place instead of clearing it.
	 */
	public void setThumpnail(final byte[] thumpnail) {
		if (thumpnail != null) {
			this.thumpnail = Base64.encodeToString(thumpnail, Base64.DEFAULT);
		}
	}
	public void setUserId(final long userId) {
		this.userId = userId;
	}
}
