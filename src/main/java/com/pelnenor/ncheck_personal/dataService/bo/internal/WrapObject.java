/*
 * Serializes a list of entries inline under a WrappedObject root. NCheck.Core.Services is the
 * default namespace, and the prefix a is bound to NCheck.Core.Model for the entries that use it.
 */
package com.pelnenor.ncheck_personal.dataService.bo.internal;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@Root(strict = false, name = "WrappedObject")
@NamespaceList(value = { @Namespace(reference = "NCheck.Core.Services"),
		@Namespace(prefix = "a", reference = "NCheck.Core.Model") })
public class WrapObject {

	// The entry type is declared as Object, so the list can carry any mapped class rather than one
	// fixed item type.
	@ElementList(inline = true, name = "WrappedElementList", type = Object.class)
	private List<Object> list;

	/**
	 * @return the list
	 */
	public final List<Object> getList() {
		return list;
	}

	/**
	 * @param list
	 *            the list to set
	 */
	public final void setList(List<Object> list) {
		this.list = list;
	}
}
