/*
 * Wraps IdentificationTypeValuePair items that Simple XML reads and writes inline under the root.
 * The list is required and the root is strict, so a missing list or an unknown element makes
 * reading fail.
 */
package com.pelnenor.ncheck_personal.dataService.bo.internal;

import com.pelnenor.ncheck_personal.dataService.bo.IdentificationTypeValuePair;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class IdentificationTypeValuePairList {

	@ElementList(inline = true, type = IdentificationTypeValuePair.class)
	private List<IdentificationTypeValuePair> list;

	public final List<IdentificationTypeValuePair> getList() {
		return list;
	}

	public final void setList(List<IdentificationTypeValuePair> list) {
		this.list = list;
	}

}
