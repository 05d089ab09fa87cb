/*
 * Three-valued enum with no behaviour, naming how GPS or predefined locations are required.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

public enum GPSRequirementKey {
	
	ALWAYS_GPS, GPS_PREFERED, ALWAYS_PREDEFINED;
	
}
