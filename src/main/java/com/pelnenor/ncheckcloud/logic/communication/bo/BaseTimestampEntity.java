package com.pelnenor.ncheckcloud.logic.communication.bo;

/**
 * Creation and modification times of a stored entity.
 */
public class BaseTimestampEntity {

	private String createdAt;
	private String modifiedAt;

	public String getCreatedAt() {
		return createdAt;
	}

	public String getModifiedAt() {
		return modifiedAt;
	}

}
