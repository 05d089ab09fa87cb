/*
 * Describes one recorded event: the person and device, event type, time with its zone offset in
 * seconds, location, shift and overtime details, work hours, status, and a link to the entry it
 * was changed from. Besides plain accessors, two methods compute values from eventTime and
 * eventTimeZone. getEventTimeWithTimezone shifts the parsed time by the offset, and getTimeZone
 * formats the offset as a sign, hours and minutes. Both need eventTimeZone set beforehand, because
 * the boxed Long is unboxed in their arithmetic.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

import com.pelnenor.ncheckcloud.util.DateUtil;

import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Eventlog {
	@SuppressWarnings("unused")
	private static final String LOG_TAG = "Eventlog";

	private Device device;
	private Long eventId;
	private EventType eventType;
	/**
	 * Offset in seconds, as the arithmetic below treats it. It is null until set, and a null value
	 * makes both computing methods throw NullPointerException.
	 */
	private Long eventTimeZone;
	/**
	 * Kept as a string that getEventTimeWithTimezone parses with DateUtil.YMDHMSS_FORMAT; text
	 * that format cannot parse makes that method return null.
	 */
	private String eventTime;
	private String eventTimeLocal;
	private String latitude;
	private String longitude;
	private String address;
	private Person person;
	private Task task;
	private String shiftStart;
	private Long shiftSpanSeconds;
	private String otStart;
	private Long otSpanSeconds;
	private Long maxOT;
	private boolean isLimitOT;
	private boolean isOtEnabled;
	private Long workHours;
	private String modifiedAt;
	private String createdAt;
	private EventlogStatus eventlogStatus;
	private boolean isDeleted;
	/**
	 * Another Eventlog that this one was changed from, so entries can chain back through earlier
	 * versions.
	 */
	private Eventlog changedFrom;
	/**
	 * Starts at -1 rather than null, until setNextEvent assigns it.
	 */
	private Long nextEvent = -1L;

	public String getAddress() {
		return address;
	}
	public Eventlog getChangedFrom() {
		return changedFrom;
	}
	public String getCreatedAt() {
		return createdAt;
	}
	public Device getDevice() {
		return device;
	}
	public Long getEventId() {
		return eventId;
	}
	public String getEventTime() {
		return eventTime;
	}
	public String getEventTimeLocal() {
		return eventTimeLocal;
	}
	/**
	 * Parses eventTime, adds the offset converted from seconds to milliseconds, and returns the
	 * shifted Date. For example, an offset of 3600 moves the parsed instant one hour later, and
	 * -3600 moves it one hour earlier. A ParseException is printed and yields null, so callers
	 * must check the result for null.
	 */
	public Date getEventTimeWithTimezone() {
		Date eventDate;
		try {
			eventDate = DateUtil.YMDHMSS_FORMAT.parse(this.eventTime);
			long eventTime = eventDate.getTime();
			eventTime += eventTimeZone * 1000L; // Get according to GMT + Event Time zone
			eventDate = new Date(eventTime);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}

		return eventDate;
	}
	public Long getEventTimeZone() {
		return eventTimeZone;
	}
	public EventType getEventType() {
		return eventType;
	}
	public EventlogStatus getEventlogStatus() {
		return eventlogStatus;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public Long getMaxOT() {
		return maxOT;
	}
	public String getModifiedAt() {
		return modifiedAt;
	}
	public Long getNextEvent() {
		return nextEvent;
	}
	public Long getOtSpanSeconds() {
		return otSpanSeconds;
	}
	public String getOtStart() {
		return otStart;
	}
	public Person getPerson() {
		return person;
	}
	public Long getShiftSpanSeconds() {
		return shiftSpanSeconds;
	}
	public String getShiftStart() {
		return shiftStart;
	}
	public Task getTask() {
		return task;
	}
	/**
	 * Splits the absolute offset into whole hours and leftover minutes, then adds a sign. For
	 * 19800 seconds, hours are 5 and minutes are 330 - 300 = 30, giving "+5:30". For -3600 it
	 * gives "-1:0", since minutes are not zero-padded, and zero gives "0:0" with no sign. Leftover
	 * seconds below a minute are dropped.
	 */
	public String getTimeZone() {
		long hours = TimeUnit.SECONDS.toHours(Math.abs(eventTimeZone));
		long minutes = TimeUnit.SECONDS.toMinutes(Math.abs(eventTimeZone)) - (60 * hours);
		return eventTimeZone > 0 ? "+" + hours + ":" + minutes : eventTimeZone == 0 ? hours + ":"+ minutes : "-" + hours + ":" + minutes;
	}
	public Long getWorkHours() {
		return workHours;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public boolean isLimitOT() {
		return isLimitOT;
	}

	public boolean isOtEnabled() {
		return isOtEnabled;
	}

	public void setAddress(final String address) {
		this.address = address;
	}

	public void setChangedFrom(final Eventlog changedFrom) {
		this.changedFrom = changedFrom;
	}

	public void setCreatedAt(final String createdAt) {
		this.createdAt = createdAt;
	}

	public void setDeleted(final boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public void setDevice(final Device device) {
		this.device = device;
	}

	public void setEventId(final Long eventId) {
		this.eventId = eventId;
	}

	public void setEventTime(final String eventTime) {
		this.eventTime = eventTime;
	}

	public void setEventTimeLocal(final String eventTimeLocal) {
		this.eventTimeLocal = eventTimeLocal;
	}

	public void setEventTimeZone(final Long eventTimeZone) {
		this.eventTimeZone = eventTimeZone;
	}

	public void setEventType(final EventType eventType) {
		this.eventType = eventType;
	}
	public void setEventlogStatus(final EventlogStatus eventlogStatus) {
		this.eventlogStatus = eventlogStatus;
	}

	public void setLatitude(final String latitude) {
		this.latitude = latitude;
	}

	public void setLimitOT(final boolean isLimitOT) {
		this.isLimitOT = isLimitOT;
	}

	public void setLongitude(final String longitude) {
		this.longitude = longitude;
	}

	public void setMaxOT(final Long maxOT) {
		this.maxOT = maxOT;
	}

	public void setModifiedAt(final String modifiedAt) {
		this.modifiedAt = modifiedAt;
	}

	public void setNextEvent(final Long nextEvent) {
		this.nextEvent = nextEvent;
	}

	public void setOtEnabled(final boolean isOtEnabled) {
		this.isOtEnabled = isOtEnabled;
	}

	public void setOtSpanSeconds(final Long otSpanSeconds) {
		this.otSpanSeconds = otSpanSeconds;
	}

	public void setOtStart(final String otStart) {
		this.otStart = otStart;
	}

	public void setPerson(final Person person) {
		this.person = person;
	}

	public void setShiftSpanSeconds(final Long shiftSpanSeconds) {
		this.shiftSpanSeconds = shiftSpanSeconds;
	}

	public void setShiftStart(final String shiftStart) {
		this.shiftStart = shiftStart;
	}

	public void setTask(final Task task) {
		this.task = task;
	}

	public void setWorkHours(final Long workHours) {
		this.workHours = workHours;
	}

	public static enum EventlogStatus {
		VALID, MISSING_CHECKOUT, MISSING_CHECKIN
	}
}
