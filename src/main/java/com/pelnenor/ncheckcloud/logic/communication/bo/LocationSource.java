/*
 * Origin of a location. RegisterEventData defaults to NOT_AVAILABLE.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

public enum LocationSource {
	
	NOT_AVAILABLE, GPS, PREDEFINED;
	
}
