/*
 * Pairs a service result value of type T with a ReturnCode. The instance initializer runs before
 * either constructor body, so a default-built object reports Error until setCode changes it.
 */
package com.pelnenor.ncheck_personal.dataService.bo.util;

public class NCheckServiceObject<T> {

	public ReturnCode Code;
	public T ReturnValue;

	{
		Code = ReturnCode.Error;
	}

	public NCheckServiceObject() {

	}

	public NCheckServiceObject(T value, ReturnCode code) {
		super();
		this.ReturnValue = value;
		Code = code;
	}

	public ReturnCode getCode() {
		return Code;
	}

	public T getValue() {
		return ReturnValue;
	}

	public void setCode(ReturnCode code) {
		this.Code = code;
	}

	public void setValue(T value) {
		this.ReturnValue = value;
	}

}
