package com.pelnenor.ncheckcloud.logic.communication.bo;

import java.util.List;

/**
 * One page of a list the server returns.
 */
public class PageData<T> {

	private List<T> data;

	public List<T> getData() {
		return data;
	}

}
