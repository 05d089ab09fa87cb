package com.pelnenor.ncheckcloud.logic.communication.bo;

public class CustomSetting {

	/**
	 * Keys of per-device custom settings; the value is kept as a raw string and parsed by the caller.
	 */
	public enum CustomSettingKey {

		ALLOW_WITHOUT_BIOMETRIC

	}

	private CustomSettingKey customSettingKey;

	private String customSettingValue;

	public CustomSettingKey getCustomSettingKey() {
		return customSettingKey;
	}

	public String getCustomSettingValue() {
		return customSettingValue;
	}

}
