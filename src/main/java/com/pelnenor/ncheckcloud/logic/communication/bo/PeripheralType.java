/*
 * Seven constants; unlike IdDataSubType it carries no category field.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

public enum PeripheralType {
	
	USERID, BARCODE, RFID, FACE, FINGER, IRIS, PASSWORD;

}
