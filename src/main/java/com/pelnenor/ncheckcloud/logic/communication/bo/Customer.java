package com.pelnenor.ncheckcloud.logic.communication.bo;

/**
 * The customer an entity belongs to.
 */
public class Customer {

	private String company;

	public String getCompany() {
		return company;
	}

}
