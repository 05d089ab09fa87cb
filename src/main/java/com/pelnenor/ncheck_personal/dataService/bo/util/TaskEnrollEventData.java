/*
 * Models one enrollment result for a user, read and written by Simple XML in the NCheck.Core.Model
 * namespace. It holds tasks, events, a status, a photo, a timestamp and work-hour totals. It can
 * also be built from a Gson LinkedTreeMap with eventLog, person and workHourSummary entries; that
 * path always yields a Success result with one check-in or check-out event. The timestamp is
 * stored as text and goes through DateUtils on every get and set. The work totals are stored as
 * duration strings, which getWorkHoursSec and getWorkedHours parse into seconds or into
 * hours-and-minutes text.
 */
package com.pelnenor.ncheck_personal.dataService.bo.util;

import com.google.gson.internal.LinkedTreeMap;
import app.ncheck.util.DateUtils;

import com.pelnenor.ncheck_personal.dataService.bo.Event;
import com.pelnenor.ncheck_personal.dataService.bo.Task;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * Simple XML writes the elements in this listed order rather than in field order.
 */
@Order(elements = { "DailyWork", "Events", "InsertedId", "LoginName", "MonthlyWork", "Photo", "Status", "Tasks", "TimeStamp", "WeeklyWork", "UserId", "UserName" })
@Namespace(reference = "NCheck.Core.Model")
@Root(name = "TaskEnrollEventData", strict = false)
public class TaskEnrollEventData {

	private static final String LOG_TAG = TaskEnrollEventData.class.getSimpleName();

	@Namespace(reference = "NCheck.Core.Model")
	@Element(required = false)
	private long InsertedId;

	// The list is not inline, so the tasks sit inside a Tasks wrapper element. If the wrapper is
	// absent, the list stays null.
	@Namespace(reference = "NCheck.Core.Model")
	@ElementList(inline = false, type = Task.class, required = false)
	private List<Task> Tasks;

	@Namespace(reference = "NCheck.Core.Model")
	@Element(required = false)
	private String Photo;

	@Namespace(reference = "NCheck.Core.Model")
	@Element(required = false)
	private String TimeStamp;

	// If the UserId element is absent when reading, the value stays -1.
	@Namespace(reference = "NCheck.Core.Model")
	@Element(required = false)
	private long UserId = -1;

	@Namespace(reference = "NCheck.Core.Model")
	@Element(required = false)
	private String UserName;

	@Namespace(reference = "NCheck.Core.Model")
	@Element(required = false)
	private String LoginName;

	@Namespace(reference = "NCheck.Core.Model")
	@Element(required = false)
	private String DailyWork;

	@Namespace(reference = "NCheck.Core.Model")
	@Element(required = false)
	private String WeeklyWork;

	@Namespace(reference = "NCheck.Core.Model")
	@Element(required = false)
	private String MonthlyWork;

	// The status is read and written as the name of its enum constant.
	@Namespace(reference = "NCheck.Core.Model")
	@Element(required = false)
	private TaskEnrollmentStatusCode Status;

	@Namespace(reference = "NCheck.Core.Model")
	@ElementList(inline = false, type = Event.class, required = false)
	private List<Event> Events;

	public TaskEnrollEventData() {
	}

	// Each of eventLog, person and workHourSummary must be present and must itself be a map. A
	// missing entry throws NullPointerException on its first use, and any other type throws
	// ClassCastException.
	public TaskEnrollEventData(LinkedTreeMap propertyMap) {
		LinkedTreeMap eventLog = (LinkedTreeMap) propertyMap.get("eventLog");
		LinkedTreeMap person = (LinkedTreeMap) propertyMap.get("person");
		// The user name and the login name both come from the person's firstName.
		this.UserName = (String) person.get("firstName");
		this.LoginName = (String) person.get("firstName");

		LinkedTreeMap workHourSummary = (LinkedTreeMap) propertyMap.get("workHourSummary");
		// Each total is cast to String, so the map must hold it as text; a number stored there
		// throws ClassCastException.
		this.DailyWork = (String) workHourSummary.get("workedSecondsOfTheDay");
		this.WeeklyWork = (String) workHourSummary.get("workedSecondsOfTheWeek");
		this.MonthlyWork = (String) workHourSummary.get("workedSecondsOfTheMonth");

		// The status is fixed at Success whatever the map contains.
		this.Status = TaskEnrollmentStatusCode.Success;

		this.Events = new ArrayList<Event>();

		Event ev = new Event();
		String evType = (String) eventLog.get("eventType");
		// Only the exact text CHECKIN gives event id 1. Any other value, including lowercase
		// checkin, becomes Check-Out with id 0. A null eventType throws NullPointerException.
		if (evType.equals("CHECKIN")) {
			ev.setEventId(1);
			ev.setDescription("Check-In");
		} else {
			ev.setEventId(0);
			ev.setDescription("Check-Out");
		}

		// Events ends up with exactly one entry. Tasks, Photo, TimeStamp and UserId keep their
		// defaults.
		this.Events.add(ev);
	}

	// Formats three second counts as hours-and-minutes text and returns null if any count is zero
	// or below. For example, 3725 seconds is 1 whole hour; the remaining 125 seconds give 2
	// minutes, so the result is "01Hrs 02Mins". Leftover seconds are dropped.
	private String[] getWorkedHours(long dailyWork, long weeklyWork, long monthlyWork) {

		if (dailyWork <= 0 || weeklyWork <= 0 || monthlyWork <= 0)
			return null;

		String[] result = new String[3];


		long dailyHrs = TimeUnit.SECONDS.toHours(dailyWork);
		// Minutes come from what is left after removing the whole hours, so they always fall
		// between 0 and 59.
		long dailyMins = TimeUnit.SECONDS.toMinutes(dailyWork - TimeUnit.HOURS.toSeconds(dailyHrs));

		// %02d pads to two digits but sets no maximum, so 125 hours prints as 125Hrs.
		String dailyWrkHrs = String.format("%02dHrs %02dMins", dailyHrs, dailyMins);
		result[0] = dailyWrkHrs;

		long weeklyHrs = TimeUnit.SECONDS.toHours(weeklyWork);
		long weeklyMins = TimeUnit.SECONDS.toMinutes(weeklyWork - TimeUnit.HOURS.toSeconds(weeklyHrs));
		String weeklyWrkHrs = String.format("%02dHrs %02dMins", weeklyHrs, weeklyMins);
		result[1] = weeklyWrkHrs;

		long monthlyHrs = TimeUnit.SECONDS.toHours(monthlyWork);
		long monthlyMins = TimeUnit.SECONDS.toMinutes(monthlyWork - TimeUnit.HOURS.toSeconds(monthlyHrs));
		String monthlyWrkHrs = String.format("%02dHrs %02dMins", monthlyHrs, monthlyMins);
		result[2] = monthlyWrkHrs;

		return result;

	}

	public String getDailyWork() {
		return DailyWork;
	}

	/**
	 * @return the events
	 */
	public final List<Event> getEvents() {
		return Events;
	}

	public long getInsertedId() {
		return InsertedId;
	}

	public String getLoginName() {
		return LoginName;
	}

	public String getMonthlyWork() {
		return MonthlyWork;
	}

	public String getPhoto() {
		return Photo;
	}

	/**
	 * @return the status
	 */
	public final TaskEnrollmentStatusCode getStatus() {
		return Status;
	}

	/**
	 * @return the tasks
	 */
	public final List<Task> getTasks() {
		return Tasks;
	}

	// The stored text is parsed again on each call. How null or badly formed text is handled
	// depends on DateUtils.parseDateTime.
	public Date getTimeStamp() {
		Date timeStampDate = DateUtils.parseDateTime(TimeStamp);
		return timeStampDate;
	}

	public long getUserId() {
		return UserId;
	}

	public String getUserName() {
		return UserName;
	}

	public String getWeeklyWork() {
		return WeeklyWork;
	}

	// Returns the daily, weekly and monthly totals in seconds, in that order, or null if any
	// string is missing. Integer division drops part-seconds, so 90500 ms gives 90.
	public long[] getWorkHoursSec() {

		if (getDailyWork() == null || getWeeklyWork() == null || getMonthlyWork() == null)
			return null;

		long dailyWork = DateUtils.parseDurationMillis(getDailyWork());
		long weeklyWork = DateUtils.parseDurationMillis(getWeeklyWork());
		long monthlyWork = DateUtils.parseDurationMillis(getMonthlyWork());

		return new long[] { dailyWork / 1000, weeklyWork / 1000, monthlyWork / 1000 };
	}

	// Uses the same inputs as getWorkHoursSec but returns text. Unlike the private overload, it
	// has no check for zero or negative values, so a zero duration still gives "00Hrs 00Mins".
	public String[] getWorkedHours() {

		if (getDailyWork() == null || getWeeklyWork() == null || getMonthlyWork() == null)
			return null;

		String[] result = new String[3];


		// durations are parsed into milliseconds
		long dailyWork = DateUtils.parseDurationMillis(getDailyWork());
		long weeklyWork = DateUtils.parseDurationMillis(getWeeklyWork());
		long monthlyWork = DateUtils.parseDurationMillis(getMonthlyWork());

		long dailyHrs = TimeUnit.MILLISECONDS.toHours(dailyWork);
		// For example, 5,400,000 ms is 1 whole hour; the remaining 1,800,000 ms give 30 minutes,
		// so the result is "01Hrs 30Mins".
		long dailyMins = TimeUnit.MILLISECONDS.toMinutes(dailyWork - TimeUnit.HOURS.toMillis(dailyHrs));

		String dailyWrkHrs = String.format("%02dHrs %02dMins", dailyHrs, dailyMins);
		result[0] = dailyWrkHrs;

		long weeklyHrs = TimeUnit.MILLISECONDS.toHours(weeklyWork);
		long weeklyMins = TimeUnit.MILLISECONDS.toMinutes(weeklyWork - TimeUnit.HOURS.toMillis(weeklyHrs));
		String weeklyWrkHrs = String.format("%02dHrs %02dMins", weeklyHrs, weeklyMins);
		result[1] = weeklyWrkHrs;

		long monthlyHrs = TimeUnit.MILLISECONDS.toHours(monthlyWork);
		long monthlyMins = TimeUnit.MILLISECONDS.toMinutes(monthlyWork - TimeUnit.HOURS.toMillis(monthlyHrs));
		String monthlyWrkHrs = String.format("%02dHrs %02dMins", monthlyHrs, monthlyMins);
		result[2] = monthlyWrkHrs;

		return result;

	}

	public void setDailyWork(String DailyWork) {
		this.DailyWork = DailyWork;
	}

	/**
	 * @param events
	 *            the events to set
	 */
	public final void setEvents(List<Event> events) {
		Events = events;
	}

	public void setInsertedId(long InsertedId) {
		this.InsertedId = InsertedId;
	}

	public void setLoginName(String LoginName) {
		this.LoginName = LoginName;
	}

	public void setMonthlyWork(String MonthlyWork) {
		this.MonthlyWork = MonthlyWork;
	}

	public void setPhoto(String Photo) {
		this.Photo = Photo;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public final void setStatus(TaskEnrollmentStatusCode status) {
		Status = status;
	}

	/**
	 * @param tasks
	 *            the tasks to set
	 */
	public final void setTasks(List<Task> tasks) {
		Tasks = tasks;
	}

	// Stores the date as text through DateUtils.formatDateTime, which is the form written to XML;
	// getTimeStamp parses it back into a Date.
	public void setTimeStamp(Date TimeStamp) {
		this.TimeStamp = DateUtils.formatDateTime(TimeStamp);
	}

	public void setUserId(long UserId) {
		this.UserId = UserId;
	}

	public void setUserName(String UserName) {
		this.UserName = UserName;
	}

	public void setWeeklyWork(String WeeklyWork) {
		this.WeeklyWork = WeeklyWork;
	}

	@Override
	public String toString() {
		// Status is null when the element was absent, and then reads "null".
		return "Status: " + Status + " UserName: " + UserName;
	}

}
