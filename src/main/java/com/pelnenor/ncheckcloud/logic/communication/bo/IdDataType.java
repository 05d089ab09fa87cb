/*
 * Top-level category that each IdDataSubType constant carries as its idType.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

public enum IdDataType {

	ID, BIOMETRIC, SECRET;

}
