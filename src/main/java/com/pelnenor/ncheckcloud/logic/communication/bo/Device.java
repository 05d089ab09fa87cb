/*
 * Plain data holder describing one device: its owning customer, identifiers, assigned user or
 * group, platform details, status, timestamps and attached peripherals. Every field is read and
 * written through a matching getter and setter with no checks, so any value, including null, is
 * stored and returned unchanged. Eventlog holds a Device to record which device an event came
 * from.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

import java.util.Collection;

public class Device {
	private Customer customer;
	/**
	 * Boxed, so it stays null until setDeviceId is called.
	 */
	private Long deviceId;
	private String deviceCode;
	private String description;
	private UserGroup assignedGroup;
	private Person assignedUser;
	private String hardwareId;
	private String operatingSystem;
	private String osVersion;

	/**
	 * The application starts as BIO_ATTENDANCE rather than null, so a Device built without calling
	 * setApplication still reports that value.
	 */
	private Application application = Application.BIO_ATTENDANCE;

	/**
	 * Either ENABLED or DISABLED, and null until set.
	 */
	private DeviceStatus status;
	private String networkid;
	/**
	 * Creation and modification times are kept as strings, not parsed dates, and no format is
	 * enforced here.
	 */
	private String createdAt;
	private String modifiedAt;
	private String lastModifiedTime;
	/**
	 * Null until setPeripherals is called. The setter keeps the caller's collection itself, so
	 * later changes to it show through getPeripherals.
	 */
	private Collection<Peripheral> peripherals;

	public Application getApplication() {
		return application;
	}
	public UserGroup getAssignedGroup() {
		return assignedGroup;
	}
	public Person getAssignedUser() {
		return assignedUser;
	}
	public String getCreatedAt() {
		return createdAt;
	}
	public Customer getCustomer() {
		return customer;
	}
	public String getDescription() {
		return description;
	}
	public String getDeviceCode() {
		return deviceCode;
	}
	public Long getDeviceId() {
		return deviceId;
	}
	public String getHardwareId() {
		return hardwareId;
	}
	public String getLastModifiedTime() {
		return lastModifiedTime;
	}
	public String getModifiedAt() {
		return modifiedAt;
	}
	public String getNetworkid() {
		return networkid;
	}
	public String getOperatingSystem() {
		return operatingSystem;
	}
	public String getOsVersion() {
		return osVersion;
	}
	public Collection<Peripheral> getPeripherals() {
		return peripherals;
	}

	public DeviceStatus getStatus() {
		return status;
	}

	public void setApplication(final Application application) {
		this.application = application;
	}

	public void setAssignedGroup(final UserGroup assignedGroup) {
		this.assignedGroup = assignedGroup;
	}

	public void setAssignedUser(final Person assignedUser) {
		this.assignedUser = assignedUser;
	}

	public void setCreatedAt(final String createdAt) {
		this.createdAt = createdAt;
	}

	public void setCustomer(final Customer customer) {
		this.customer = customer;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public void setDeviceCode(final String deviceCode) {
		this.deviceCode = deviceCode;
	}

	public void setDeviceId(final Long deviceId) {
		this.deviceId = deviceId;
	}

	public void setHardwareId(final String hardwareId) {
		this.hardwareId = hardwareId;
	}

	public void setLastModifiedTime(final String lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public void setModifiedAt(final String modifiedAt) {
		this.modifiedAt = modifiedAt;
	}

	public void setNetworkid(final String networkid) {
		this.networkid = networkid;
	}

	public void setOperatingSystem(final String operatingSystem) {
		this.operatingSystem = operatingSystem;
	}

	public void setOsVersion(final String osVersion) {
		this.osVersion = osVersion;
	}

	public void setPeripherals(final Collection<Peripheral> peripherals) {
		this.peripherals = peripherals;
	}

	public void setStatus(final DeviceStatus status) {
		this.status = status;
	}
}
