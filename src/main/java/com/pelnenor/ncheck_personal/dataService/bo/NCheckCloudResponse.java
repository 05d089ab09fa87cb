/*
 * Wraps a value of any type together with a ReturnCode and a status description as the result of a
 * cloud call; toString joins all three.
 */
package com.pelnenor.ncheck_personal.dataService.bo;

import com.pelnenor.ncheck_personal.dataService.bo.util.ReturnCode;

public class NCheckCloudResponse<T>
{

	private ReturnCode statusCode = ReturnCode.UNKNOWN_ERROR;
	private String statusDescription = null;
	private T returnValue;

	public NCheckCloudResponse(T returnValue, ReturnCode code, String statusDescription)
	{
		this.returnValue = returnValue;
		statusCode = code;
		this.statusDescription = statusDescription;
	}

	public T getReturnValue()
	{
		return returnValue;
	}

	public ReturnCode getStatusCode()
	{
		return statusCode;
	}

	public String getStatusDescription()
	{
		return statusDescription;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		// The output has three lines: Code followed by the code, then Status followed by the
		// description, then the value's text or ReturnValue:null.
		sb.append("Code: ").append(statusCode).append("\nStatus: ").append(statusDescription).append("\n");
		sb.append(returnValue == null ? "ReturnValue:null" : returnValue.toString());
		return sb.toString();
	}
}
