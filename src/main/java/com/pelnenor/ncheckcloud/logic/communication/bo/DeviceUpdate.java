/*
 * Records when one kind of data, named by a DeviceUpdateKey, was last updated. Two instances count
 * as equal when their keys match, whatever their ids and dates, so a hash-based set keeps at most
 * one entry per key.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

import java.util.Date;

public class DeviceUpdate extends BaseTimestampEntity {
	private Long deviceUpdateId;
	private DeviceUpdateKey deviceUpdateKey;
	private Date lastUpdate;

	public DeviceUpdate() {
	}

	public DeviceUpdate(final DeviceUpdateKey deviceUpdateKey, final Date lastUpdate) {
		this.deviceUpdateKey = deviceUpdateKey;
		this.lastUpdate = lastUpdate;
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof DeviceUpdate) {
			DeviceUpdate deviceUpdate = (DeviceUpdate)obj;
			// Enum constants are singletons, so == compares keys correctly, and two null keys also
			// compare equal.
			if (deviceUpdate.getDeviceUpdateKey() == this.getDeviceUpdateKey()) {
				return true;
			}
		}
		return false;
	}

	public Long getDeviceUpdateId() {
		return deviceUpdateId;
	}

	public DeviceUpdateKey getDeviceUpdateKey() {
		return deviceUpdateKey;
	}

	public Date getLastUpdate() {
		return lastUpdate;
	}

	@Override
	public int hashCode() {
		// Hashes the key alone to match equals; a null key throws NullPointerException here.
		return deviceUpdateKey.hashCode();
	}

	public void setDeviceUpdateId(final Long deviceUpdateId) {
		this.deviceUpdateId = deviceUpdateId;
	}

	public void setDeviceUpdateKey(final DeviceUpdateKey deviceUpdateKey) {
		this.deviceUpdateKey = deviceUpdateKey;
	}

	public void setLastUpdate(final Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public static enum DeviceUpdateKey {
		PERSON,
		EVENTLOGS,
		SHIFT,
		ROSTER,
		ROSTER_ITEM,
		DEFAULT_PERIPHERAL_CONFIG,
		SETTINGS,
		RESTRICTED_LOCATIONS,
		DEVICE
	}
}
