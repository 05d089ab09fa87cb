/*
 * Three thumbnail size choices: small, medium, or original.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

public enum EventlogThumbnailSize {
	SMALL, MEDIUM, ORIGINAL
}
