/*
 * Groups an Eventlog with its WorkHourSummary, a CheckInLimitView, an UnidentifiedEventlogView and
 * an error event id. Only checkInLimitView has a setter; the event log, summary and error id come
 * from the chosen constructor.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

public class EventReport {
	private Eventlog eventLog;
	private WorkHourSummary workHourSummary;
	private CheckInLimitView checkInLimitView;
	private UnidentifiedEventlogView unidentifiedEventlogView;
	/**
	 * Starts at -1 and keeps that value unless the three-argument constructor supplies another;
	 * the no-argument and two-argument constructors leave it at -1.
	 */
	private long errorEventId = -1L;

	public EventReport() {
	}

	public EventReport(final Eventlog eventLog, final WorkHourSummary workHourSummary) {
		super();
		this.eventLog = eventLog;
		this.workHourSummary = workHourSummary;
	}

	public EventReport(final Eventlog eventLog, final WorkHourSummary workHourSummary,
			final long errorEventId) {
		super();
		this.eventLog = eventLog;
		this.workHourSummary = workHourSummary;
		this.errorEventId = errorEventId;
	}

	public CheckInLimitView getCheckInLimitView() {
		return checkInLimitView;
	}

	public long getErrorEventId() {
		return errorEventId;
	}

	public Eventlog getEventLog() {
		return eventLog;
	}

	public UnidentifiedEventlogView getUnidentifiedEventlogView() {
		return unidentifiedEventlogView;
	}

	public WorkHourSummary getWorkHourSummary() {
		return workHourSummary;
	}

	public void setCheckInLimitView(final CheckInLimitView checkInLimitView) {
		this.checkInLimitView = checkInLimitView;
	}
}
