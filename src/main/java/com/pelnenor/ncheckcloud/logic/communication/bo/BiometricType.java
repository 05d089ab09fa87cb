/*
 * Four kinds with lowercase names; name lookups must match that case.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

public enum BiometricType {

	face, finger, iris, secret

}
