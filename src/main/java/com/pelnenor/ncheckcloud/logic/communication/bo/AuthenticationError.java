package com.pelnenor.ncheckcloud.logic.communication.bo;

/**
 * Outcome of enrolling a biometric.
 */
public enum AuthenticationError {

	OK, DUPLICATE_FOUND, USER_NOT_FOUND, EXTRACTION_ERROR

}
