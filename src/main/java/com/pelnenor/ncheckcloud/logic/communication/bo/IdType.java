/*
 * Three-valued enum of identifier kinds with no attached logic.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

public enum IdType {

	EMP_CODE, BARCODE, RFID

}
