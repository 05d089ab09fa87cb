/*
 * Pairs an EventType with a WorkHourSummary through plain getters and setters; both start null.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

public class PersonStatus {

	private EventType eventType;
	private WorkHourSummary workSummary;

	public EventType getEventType() {
		return eventType;
	}

	public WorkHourSummary getWorkSummary() {
		return workSummary;
	}

	public void setEventType(EventType eventType) {
		this.eventType = eventType;
	}

	public void setWorkSummary(WorkHourSummary workSummary) {
		this.workSummary = workSummary;
	}

}
