package com.pelnenor.ncheckcloud.logic.communication.bo;

/**
 * When the default shift applies to a person who has other shifts.
 */
public enum AllowDefaultShift {

	ALLOW_WHEN_SHIFT

}
