/*
 * Holds the EventLogView items Simple XML reads from a ReturnValue root. The list is inline, so
 * the items sit directly under the root with no wrapper element. Strict mode is off, so unknown
 * elements are skipped.
 */
package com.pelnenor.ncheck_personal.dataService.bo.internal;

import com.pelnenor.ncheck_personal.dataService.bo.view.EventLogView;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false, name = "ReturnValue")
public class EventLogViewList {

	@ElementList(required = false, inline = true, type = EventLogView.class)
	private List<EventLogView> list;

	public List<EventLogView> getList() {
		return list;
	}

	public void setList(List<EventLogView> list) {
		this.list = list;
	}

	@Override
	public String toString() {
		if (list != null) {
			return "Number of Items: " + list.size();
		}
		return "Empty List";
	}
}
