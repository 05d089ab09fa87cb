/*
 * Carries one customer's custom event field as four strings in the NCheck.Core.Model namespace:
 * customer id, display text, field name and value type. Every element is optional, so a missing
 * one leaves its field null. Strict mode is off, so unknown elements in the input are ignored.
 */
package com.pelnenor.ncheck_personal.dataService.bo.util;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Namespace(reference = "NCheck.Core.Model")
@Order(elements = { "CustomerId", "DisplayText", "FieldName", "ValueType" })
@Root(name = "CustomerToEventCustom", strict = false)
public class CustomerToEventCustom {

	@Namespace(reference = "NCheck.Core.Model")
	@Element(required = false)
	private String CustomerId;

	@Namespace(reference = "NCheck.Core.Model")
	@Element(required = false)
	private String DisplayText;

	@Namespace(reference = "NCheck.Core.Model")
	@Element(required = false)
	private String FieldName;

	@Namespace(reference = "NCheck.Core.Model")
	@Element(required = false)
	private String ValueType;

	public String getCustomerId() {
		return CustomerId;
	}

	public String getDisplayText() {
		return DisplayText;
	}

	public String getFieldName() {
		return FieldName;
	}

	public String getValueType() {
		return ValueType;
	}

	public void setCustomerId(String CustomerId) {
		this.CustomerId = CustomerId;
	}

	public void setDisplayText(String DisplayText) {
		this.DisplayText = DisplayText;
	}

	public void setFieldName(String FieldName) {
		this.FieldName = FieldName;
	}

	public void setValueType(String ValueType) {
		this.ValueType = ValueType;
	}

}
