/*
 * Enum holding one constant; no other application value can be represented.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

public enum Application {

	BIO_ATTENDANCE

}
