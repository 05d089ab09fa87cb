/*
 * Holds one event-log entry in a form returned to callers, built either from a local EventLogView
 * or from a cloud Eventlog. Both constructors copy the timestamp and convert the source's status
 * enum into TaskStatusCommonCode by matching constant names. Only the view-based constructor fills
 * the previous and next log ids; the other leaves them at 0.
 */
package com.pelnenor.ncheck_personal.dataService.bo;

import com.pelnenor.ncheck_personal.dataService.bo.view.EventLogView;
import com.pelnenor.ncheckcloud.logic.communication.bo.EventType;
import com.pelnenor.ncheckcloud.logic.communication.bo.Eventlog;

import java.util.Date;

public class EventLogReturnValue
{
	private long eventId;
	
	private long nextEventLogId;

	private long previousEventLogId;
	
	private TaskStatusCommonCode taskInstanceStatus;
	
	private Date timeStamp;
	
	public EventLogReturnValue(EventLogView ev)
	{
		super();
		this.setEventId(ev.getEventId());
		this.setTimeStamp(ev.getTimeStamp());
		// valueOf matches by constant name, so a status constant that TaskStatusCommonCode lacks
		// throws IllegalArgumentException.
		this.setTaskInstanceStatus(TaskStatusCommonCode.valueOf(ev.getTaskInstanceStatus().name()));
		this.setPreviousEventLogId(ev.getPreviousEventLogId());
		this.setNextEventLogId(ev.getNextEventLogId());
	}
	
	public EventLogReturnValue(Eventlog ev)
	{
		super();
		
		// CHECKIN maps to event id 1, and any other event type maps to 2.
		this.setEventId(ev.getEventType() == EventType.CHECKIN ? 1 : 2);
		this.setTimeStamp(ev.getEventTimeWithTimezone());
		this.setTaskInstanceStatus(TaskStatusCommonCode.valueOf(ev.getEventlogStatus().name()));
	}

	public long getEventId()
	{
		return eventId;
	}

	public long getNextEventLogId()
	{
		return nextEventLogId;
	}

	public long getPreviousEventLogId()
	{
		return previousEventLogId;
	}

	public TaskStatusCommonCode getTaskInstanceStatus()
	{
		return taskInstanceStatus;
	}

	public Date getTimeStamp()
	{
		return timeStamp;
	}

	public void setEventId(long eventId)
	{
		this.eventId = eventId;
	}

	public void setNextEventLogId(long nextEventLogId)
	{
		this.nextEventLogId = nextEventLogId;
	}

	public void setPreviousEventLogId(long previousEventLogId)
	{
		this.previousEventLogId = previousEventLogId;
	}

	public void setTaskInstanceStatus(TaskStatusCommonCode taskInstanceStatus)
	{
		this.taskInstanceStatus = taskInstanceStatus;
	}

	public void setTimeStamp(Date timeStamp)
	{
		this.timeStamp = timeStamp;
	}
	
	
}
