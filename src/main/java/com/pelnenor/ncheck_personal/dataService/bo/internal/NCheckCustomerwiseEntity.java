/*
 * Maps a NCheckCustomerwiseEntity element that holds one optional SystemId in the
 * NCheck.Core.Model namespace. If SystemId is absent, the field stays null.
 */
package com.pelnenor.ncheck_personal.dataService.bo.internal;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Order(elements = { "SystemId" })
@Root(name = "NCheckCustomerwiseEntity", strict = false)
public class NCheckCustomerwiseEntity {

	@Namespace(reference = "NCheck.Core.Model")
	@Element(required = false)
	private String SystemId;

	public String getSystemId() {
		return SystemId;
	}

	public void setSystemId(String SystemId) {
		this.SystemId = SystemId;
	}
}
