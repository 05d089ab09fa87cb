/*
 * One device setting: an id, a key of type SettingsKey and its value as a string, plus whatever
 * BaseTimestampEntity adds. All three fields are reference types and stay null until set.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

public class DeviceSetting extends BaseTimestampEntity {
	private Long deviceSettingsId;
	private String settingValue;
	private SettingsKey settingKey;

	public Long getDeviceSettingsId() {
		return deviceSettingsId;
	}

	public SettingsKey getSettingKey() {
		return settingKey;
	}

	public String getSettingValue() {
		return settingValue;
	}

	public void setDeviceSettingsId(final Long deviceSettingsId) {
		this.deviceSettingsId = deviceSettingsId;
	}

	public void setSettingKey(final SettingsKey settingKey) {
		this.settingKey = settingKey;
	}

	public void setSettingValue(final String settingValue) {
		this.settingValue = settingValue;
	}
}
