/*
 * Generic result envelope holding a payload of type T with a status code and description. Fields
 * are set only by the three-argument constructor; the no-arg one leaves all null.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

public class NCheckResponse<T> {

	private T returnValue;
	private NCheckResponseStatus statusCode;
	private String statusDescription;

	public NCheckResponse() {

	}

	public NCheckResponse(T returnValue, NCheckResponseStatus statusCode, String statusDescription) {
		this.returnValue = returnValue;
		this.statusCode = statusCode;
		this.statusDescription = statusDescription;
	}

	public T getReturnValue() {
		return returnValue;
	}

	public NCheckResponseStatus getStatusCode() {
		return statusCode;
	}

	public String getStatusDescription() {
		return statusDescription;
	}

	@Override
	public String toString() {
		// A null payload prints as ReturnValue:null instead of calling toString, so an empty
		// response still renders.
		return "Code: " + statusCode + "\nStatus: " + statusDescription + "\n" + (returnValue == null ? "ReturnValue:null" : returnValue.toString());
	}

}
