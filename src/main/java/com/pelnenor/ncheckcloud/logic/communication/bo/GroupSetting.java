/*
 * Mutable setting record with a long id, a key from the nested GroupSettingKey enum, which has a
 * single constant, and a string value, all read and written through plain getters and setters.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

public class GroupSetting {

	public enum GroupSettingKey {

		MANUAL_FACE_SELECTION

	}

	private long id;

	private GroupSettingKey groupSettingKey;

	/**
	 * Kept as raw text whatever the key, with no parsing or checks here.
	 */
	private String groupSettingValue;

	public GroupSettingKey getGroupSettingKey() {
		return groupSettingKey;
	}

	public String getGroupSettingValue() {
		return groupSettingValue;
	}

	public long getId() {
		return id;
	}

	public void setGroupSettingKey(GroupSettingKey groupSettingKey) {
		this.groupSettingKey = groupSettingKey;
	}

	public void setGroupSettingValue(String groupSettingValue) {
		this.groupSettingValue = groupSettingValue;
	}

	public void setId(long id) {
		this.id = id;
	}

}
