/*
 * Gathers the outcome of a task enroll or event call into one result for callers: user names, the
 * event, worked-hour strings, timestamp, photo, inserted id and a status. Three constructors fill
 * it, from a bare status, from TaskEnrollEventData, or from an EventReport with a ReturnCode. The
 * last one builds a check-in or check-out Event and formats worked seconds into hour and minute
 * text. Statuses from other enums are converted by constant name, so each source name must also
 * exist in TaskStatusCommonCode, or valueOf throws IllegalArgumentException.
 */
package com.pelnenor.ncheck_personal.dataService.bo;

import com.pelnenor.ncheck_personal.dataService.bo.util.ReturnCode;
import com.pelnenor.ncheck_personal.dataService.bo.util.TaskEnrollEventData;
import com.pelnenor.ncheckcloud.logic.communication.bo.EventReport;
import com.pelnenor.ncheckcloud.logic.communication.bo.EventType;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TaskEnrollEventDataReturnValue {

	private static final String LOG_TAG = TaskEnrollEventDataReturnValue.class.getSimpleName();
	
	private String userName;
	
	private String loginName;
	
	private Event event;
	
	/**
	 * Daily, weekly and monthly worked time at indexes 0, 1 and 2, or null when no summary was
	 * built.
	 */
	private String[] workedHours;
	
	private Date resultTimeStamp;
	
	private String photoString;
	
	/**
	 * Set to -1 when the result comes from an EventReport.
	 */
	private long insertedId;
	
	private TaskStatusCommonCode taskEnrollEventStatus;
	
	private long eventId;

	
	public TaskEnrollEventDataReturnValue(TaskStatusCommonCode status)
	{
		// Converts the status by its name; a null status throws NullPointerException.
		this.setStatus(TaskStatusCommonCode.valueOf(status.name()));
	}

	public TaskEnrollEventDataReturnValue(TaskEnrollEventData teeData)
	{
		this.setUserName(teeData.getUserName());
		this.setLoginName(teeData.getLoginName());
		// Keeps only the first event; with an empty list the event stays null.
		if(teeData.getEvents().size()>0)
			this.setEvent(teeData.getEvents().get(0));
		this.setWorkedHours(teeData.getWorkedHours());
		this.setResultTimeStamp(teeData.getTimeStamp());
		this.setPhotoString(teeData.getPhoto());
		this.setInsertedId(teeData.getInsertedId());
		// Throws IllegalArgumentException if the status name has no constant of the same name in
		// TaskStatusCommonCode.
		this.setStatus(TaskStatusCommonCode.valueOf(teeData.getStatus().name()));
	}
	
	public TaskEnrollEventDataReturnValue(EventReport er, ReturnCode rc)
	{
		setUserName(er.getEventLog().getPerson().getFirstName());
		// The login name is filled from the first name as well.
		setLoginName(er.getEventLog().getPerson().getFirstName());
		Event ev = new Event();
		long ui = 0;
		// Every type other than CHECKIN becomes id 2, Check-Out; ids 1 and 2 are the values that
		// Task.IsInsideInstance accepts.
		if (er.getEventLog().getEventType() == EventType.CHECKIN)
		{
			ui = 1;
			ev.setEventId(ui);
			ev.setDescription("Check-In");
		} else {
			ui = 2;
			ev.setEventId(ui);
			ev.setDescription("Check-Out");
		}
		setEvent(ev);
		// Arguments go in day, week, month order, matching the array indexes.
		setWorkedHours(getWorkedHours(er.getWorkHourSummary().getWorkedSecondsOfTheDay()
				,er.getWorkHourSummary().getWorkedSecondsOfTheWeek(),
				er.getWorkHourSummary().getWorkedSecondsOfTheMonth() ));
		setPhotoString(null);
		setInsertedId(-1);
		// SUCCESS becomes EnrolledForEvent and any other code maps by name. resultTimeStamp is
		// never set on this path and stays null.
		TaskStatusCommonCode taskstatusCode = rc == ReturnCode.SUCCESS ? 
				TaskStatusCommonCode.EnrolledForEvent :  TaskStatusCommonCode.valueOf(rc.name());
		
		setStatus(taskstatusCode);
						
	}
	
	
	/**
	 * Returns null unless all three totals are positive, so a day total of 0 with a positive week
	 * total yields no strings at all. For example, 9000 seconds gives 2 hours and 30 minutes,
	 * formatted as "02Hrs 30Mins".
	 */
	private String[] getWorkedHours(long WHDay,long WHWeek, long WHMonth)
	{
		String[] workedHoursStringArray = null;
		if(WHDay >0 && WHWeek > 0 && WHMonth > 0)
		{
			workedHoursStringArray = new String[3];
			
			long Daily_Hours = 0 ;
			long Daily_minutes =0;

			long Weekly_Hours = 0 ;
			long Weekly_minutes =0;
			
			long Monthly_Hours = 0 ;
			long Monthly_minutes =0;
			
			Daily_Hours = TimeUnit.SECONDS.toHours(WHDay);
			// Minutes left after the whole hours are removed; leftover seconds are dropped, and
			// hours above 99 print with more digits.
			Daily_minutes = TimeUnit.SECONDS.toMinutes(WHDay - TimeUnit.HOURS.toSeconds(Daily_Hours));
			workedHoursStringArray[0] = String.format("%02dHrs %02dMins", Daily_Hours,Daily_minutes);
			
			Weekly_Hours = TimeUnit.SECONDS.toHours(WHWeek);
			Weekly_minutes = TimeUnit.SECONDS.toMinutes(WHWeek - TimeUnit.HOURS.toSeconds(Weekly_Hours));
			workedHoursStringArray[1] = String.format("%02dHrs %02dMins", Weekly_Hours,Weekly_minutes);

			Monthly_Hours = TimeUnit.SECONDS.toHours(WHMonth);
			Monthly_minutes = TimeUnit.SECONDS.toMinutes(WHMonth - TimeUnit.HOURS.toSeconds(Monthly_Hours));
			workedHoursStringArray[2] = String.format("%02dHrs %02dMins", Monthly_Hours,Monthly_minutes);
			
		}
		
		
		return workedHoursStringArray;
	}
	
	/**
	 * @return the event
	 */
	public Event getEvent() {
		return event;
	}

	/**
	 * @return the insertedId
	 */
	public long getInsertedId() {
		return insertedId;
	}

	/**
	 * @return the loginName
	 */
	public String getLoginName() {
		return loginName;
	}

	/**
	 * @return the photoString
	 */
	public String getPhotoString() {
		return photoString;
	}
	
	/**
	 * @return the resultTimeStamp
	 */
	public Date getResultTimeStamp() {
		return resultTimeStamp;
	}

	/**
	 * @return the taskEnrollEventStatus
	 */
	public TaskStatusCommonCode getStatus() {
		return taskEnrollEventStatus;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}
	
	/**
	 * @return the workedHours
	 */
	public String[] getWorkedHours() {
		return workedHours;
	}

	

	/**
	 * @param event the event to set
	 */
	public void setEvent(Event event) {
		this.event = event;
	}
	
	/**
	 * @param insertedId the insertedId to set
	 */
	public void setInsertedId(long insertedId) {
		this.insertedId = insertedId;
	}


	/**
	 * @param loginName the loginName to set
	 */
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	/**
	 * @param photoString the photoString to set
	 */
	public void setPhotoString(String photoString) {
		this.photoString = photoString;
	}
	/**
	 * @param resultTimeStamp the resultTimeStamp to set
	 */
	public void setResultTimeStamp(Date resultTimeStamp) {
		this.resultTimeStamp = resultTimeStamp;
	}
	/**
	 * @param status the status to set
	 */
	public void setStatus(TaskStatusCommonCode status) {
		this.taskEnrollEventStatus = status;
	}

	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @param workedHours the workedHours to set
	 */
	public void setWorkedHours(String[] workedHours) {
		this.workedHours = workedHours;
	}

}
