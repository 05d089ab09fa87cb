/*
 * Holds one task as an XML-mapped record that Simple XML reads and writes under the
 * NCheck.Core.Model namespace, with every element optional. Times of day are stored as seconds
 * after local midnight. The task window opens at StartTimeSeconds and stays open for
 * SpanTimeSeconds, and separate windows can limit check-ins and check-outs when the restricted
 * flags are set. IsInsideInstance tests a timestamp against these windows for event ids 1 and 2,
 * and getEndTimeForNow and timeForCheckOutInSeconds derive where the window ends. setValues copies
 * every serialized field from another task, and the created and modified dates are kept as strings
 * that DateUtils converts on each get and set.
 */
package com.pelnenor.ncheck_personal.dataService.bo;

import app.ncheck.util.DateUtils;

import com.pelnenor.ncheck_personal.dataService.bo.common.EventExecutionPolicy;
import com.pelnenor.ncheck_personal.dataService.bo.common.OccurrenceType;
import com.pelnenor.ncheck_personal.dataService.bo.internal.NCheckCustomerwiseEntity;

import java.util.Calendar;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * strict=false lets reading skip XML elements that this class does not declare. The Order list
 * fixes the sequence of elements on output and names them by exact field name, so a serialized
 * field that is added or renamed must be matched here.
 */
@Root(name="Task",strict=false)
@Namespace(reference="NCheck.Core.Model")
@Order(elements = { 
		"SystemId",
		"CreatedDate",
		"DefaultUserGroupId",
		"Description",
		"Editable",
		"EnableOT",
		"EventPolicy",
		"IsAttanedantEnabled",
		"LongField1",
		"LongField2",
		"LongField3",
		"LongField4",
		"LongField5",		
		"ModifiedDate",
		"OTEndInSeconds",
		"OTStartInSeconds",
		"Occurrence",
		"RestrictedIn",
		"RestrictedInEndInSeconds",
		"RestrictedInStartInSeconds",
		"RestrictedOut",
		"RestrictedOutEndInSeconds",
		"RestrictedOutStartInSeconds",		
		"SpanTimeSeconds",
		"StartTimeSeconds",
		"StringField1",
		"StringField2",
		"StringField3",
		"StringField4",
		"StringField5",
		"TaskId",
		"WorkTmeInSeconds"
	      })
public class Task extends NCheckCustomerwiseEntity{

	// Sole identity used by equals, so two tasks with the same id count as the same task.
	@Namespace(reference="NCheck.Core.Model")
	@Element(required=false)
	private long TaskId;
	
	@Namespace(reference="NCheck.Core.Model")
	@Element(required=false)
	private String Description;
	
	// Seconds after the local midnight of the tested day at which the task window opens; the
	// calendar arithmetic casts it to int.
	@Namespace(reference="NCheck.Core.Model")
	@Element(required=false)
	private long StartTimeSeconds;
	
	// Length of the task window, added to the start, so the window is start inclusive to start
	// plus span exclusive; a value that passes midnight carries the window into the next day.
	@Namespace(reference="NCheck.Core.Model")
	@Element(required=false)
	private long SpanTimeSeconds;
	
	@Namespace(reference="NCheck.Core.Model")
	@Element(required=false)
	private OccurrenceType Occurrence;
	
	@Namespace(reference="NCheck.Core.Model")
	@Element(required=false)
	private EventExecutionPolicy EventPolicy;
	
	@Namespace(reference="NCheck.Core.Model")
	@Element(required=false)
	private boolean Editable;
	
	public final EventExecutionPolicy getEventPolicy()
	{
		return EventPolicy;
	}
	
	// Kept as a DateUtils-formatted string so it serializes as text; getCreatedDate parses it
	// again on every call.
	@Namespace(reference="NCheck.Core.Model")
	@Element(required=false)
	private String CreatedDate;
	
	@Namespace(reference="NCheck.Core.Model")
	@Element(required=false)
	private String ModifiedDate;
	
	@Namespace(reference="NCheck.Core.Model")
	@Element(required=false)
	private long DefaultUserGroupId;
	
	@Namespace(reference="NCheck.Core.Model")
	@Element(required=false)
	private boolean IsAttanedantEnabled;

	// Public and spelled this way; the name is also the XML element name in the Order list, so
	// renaming it changes the wire format.
	@Namespace(reference="NCheck.Core.Model")
	@Element(required=false)
	public long WorkTmeInSeconds;

	@Namespace(reference="NCheck.Core.Model")
	@Element(required=false)
	public boolean EnableOT;

	@Namespace(reference="NCheck.Core.Model")
	@Element(required=false)
	public long OTStartInSeconds;

	@Namespace(reference="NCheck.Core.Model")
	@Element(required=false)
	public long OTEndInSeconds;

	// When false, a check-in (event id 1) that falls inside the task window passes
	// IsInsideInstance without the restricted-in window test.
	@Namespace(reference="NCheck.Core.Model")
	@Element(required=false)
	public boolean RestrictedIn;

	// Seconds after midnight at which the restricted check-in window opens.
	@Namespace(reference="NCheck.Core.Model")
	@Element(required=false)
	public long RestrictedInStartInSeconds;

	// IsInsideInstance adds this value after the restricted-in start, so the window closes at
	// start plus this value counted from midnight rather than at this time of day.
	@Namespace(reference="NCheck.Core.Model")
	@Element(required=false)
	public long RestrictedInEndInSeconds;

	// When false, a check-out (event id 2) that falls inside the task window passes without the
	// restricted-out window test.
	@Namespace(reference="NCheck.Core.Model")
	@Element(required=false)
	public boolean RestrictedOut;

	@Namespace(reference="NCheck.Core.Model")
	@Element(required=false)
	public long RestrictedOutStartInSeconds;

	// Added after the restricted-out start in the same way as the restricted-in end.
	@Namespace(reference="NCheck.Core.Model")
	@Element(required=false)
	public long RestrictedOutEndInSeconds;


	@Namespace(reference="NCheck.Core.Model")
	@Element(required=false)
	private String StringField1;

	@Namespace(reference="NCheck.Core.Model")
	@Element(required=false)
	private String StringField2;

	@Namespace(reference="NCheck.Core.Model")
	@Element(required=false)
	private String StringField3;

	@Namespace(reference="NCheck.Core.Model")
	@Element(required=false)
	private String StringField4;

	@Namespace(reference="NCheck.Core.Model")
	@Element(required=false)
	private String StringField5;

	@Namespace(reference="NCheck.Core.Model")
	@Element(required=false)
	private long LongField1;
	
	@Namespace(reference="NCheck.Core.Model")
	@Element(required=false)
	private long LongField2;

	@Namespace(reference="NCheck.Core.Model")
	@Element(required=false)
	private long LongField3;

	@Namespace(reference="NCheck.Core.Model")
	@Element(required=false)
	private long LongField4;

	@Namespace(reference="NCheck.Core.Model")
	@Element(required=false)
	private long LongField5;
	
	private Date EndTimeForNow;

	public Task()
	{
		
	}

	
	// Returns true only when date lies in the task window and, for a restricted direction, also in
	// that direction's window. Each window opens on date's day, or on the day before when date is
	// earlier than that day's opening, so a window that passes midnight still holds a time after
	// midnight. For example, start 28800 and span 32400 give 08:00 to 17:00, so 16:59 passes and
	// 17:00 fails. Event ids other than 1 and 2 throw an error
	// once the task-window test passes. The event must not be null.
	public boolean IsInsideInstance(Date date,Event event)

	{
		Calendar cal = Calendar.getInstance();
	    cal.setTime(date);

	    // Truncates to midnight of the day of date in the default time zone, so every offset below
	    // is counted from that day, or from the day before when date lies before the start.
	    cal.set(Calendar.HOUR_OF_DAY, 0);
	    cal.set(Calendar.MINUTE, 0);
	    cal.set(Calendar.SECOND, 0);
	    cal.set(Calendar.MILLISECOND, 0);

	    // The same calendar is reused, so the next add counts from the window start and not from
	    // midnight.
	    cal.add(Calendar.SECOND, (int)this.StartTimeSeconds);
	    if (date.getTime() < cal.getTimeInMillis())
	        cal.add(Calendar.DATE, -1);
	    Date startEvent = cal.getTime();

	    // End equals start plus span; with start 79200 and span 28800 the end lands at 06:00 on
	    // the next day.
	    cal.add(Calendar.SECOND, (int)this.SpanTimeSeconds);
	    Date endEvent = cal.getTime();

	    // check to see this time is with in start time and end time 
	    if (!( date.getTime()>=startEvent.getTime() && date.getTime()<endEvent.getTime()))
	    {
	        // Also reached when the task window has already closed for the day.
	        return false;
	    }

	    // IF event is not restricted always
	    if (!this.RestrictedIn && event.getEventId()==(1))
	    {
	        // Check-in with no restriction on check-ins, accepted anywhere in the task window.
	        return true;
	    }

	    // Check-out with no restriction on check-outs, accepted anywhere in the task window.
	    if (!this.RestrictedOut && event.getEventId()==(2))
	    {
	        return true;
	    }
	    // check to see this time is with in restricted time or not 
	    Date restrictedStart,restrictedEnd ;

	    // Reached only for a restricted direction, or for an event id that is neither 1 nor 2.
	    if (event.getEventId()==(1))
	    {
	    	// A fresh calendar is truncated to the same midnight, so the restricted window does
	    	// not depend on the task window computed above.
	    	Calendar cal1 = Calendar.getInstance();
		    cal1.setTime(date);
	        cal1.set(Calendar.HOUR_OF_DAY, 0);
		    cal1.set(Calendar.MINUTE, 0);
		    cal1.set(Calendar.SECOND, 0);
		    cal1.set(Calendar.MILLISECOND, 0);
		    cal1.add(Calendar.SECOND, (int)this.RestrictedInStartInSeconds);
		    if (date.getTime() < cal1.getTimeInMillis())
		        cal1.add(Calendar.DATE, -1);
		    restrictedStart = cal1.getTime();
		    // Adds to the restricted start already applied, so the end is measured from that
		    // start.
		    cal1.add(Calendar.SECOND, (int)this.RestrictedInEndInSeconds);
		    restrictedEnd = cal1.getTime();
	    }
	    else if (event.getEventId()==(2))
	    {
	    	Calendar cal2 = Calendar.getInstance();
		    cal2.setTime(date);
		    cal2.set(Calendar.HOUR_OF_DAY, 0);
		    cal2.set(Calendar.MINUTE, 0);
		    cal2.set(Calendar.SECOND, 0);
		    cal2.set(Calendar.MILLISECOND, 0);
		    cal2.add(Calendar.SECOND, (int)this.RestrictedOutStartInSeconds);
		    if (date.getTime() < cal2.getTimeInMillis())
		        cal2.add(Calendar.DATE, -1);
		    
		    restrictedStart = cal2.getTime();
		    cal2.add(Calendar.SECOND, (int)this.RestrictedOutEndInSeconds);
		    restrictedEnd = cal2.getTime();
	    }
	    
	    else
	    {
	        // Any other event id ends here; AssertionError is an Error, so a catch of Exception
	        // does not stop it.
	        throw new AssertionError("Invalid case");
	    }

	    // Half-open range, as in the task-window test. For example, restricted-in start 28800 and
	    // end 3600 accept a check-in at 08:30 and reject one at 09:00.
	    if (date.getTime()>=restrictedStart.getTime() && date.getTime()<restrictedEnd.getTime())
	    {
	        return true;
	    }
	    else
	        return false;

	}

	// Equality uses only TaskId; null and objects that are not a Task give false.
	@Override
	public boolean equals(Object other) {
		boolean retval = false;
		if (other != null && other instanceof Task ) {
			Task taskOther = (Task) other;
			if (this.getTaskId() == taskOther.getTaskId()) {
				retval = true;
			}

		}
		return retval;
	}

	// Hashes TaskId alone, as equals compares it.
	@Override
	public int hashCode() {
		return (int) (this.getTaskId() ^ (this.getTaskId() >>> 32));
	}

	// Parses the stored string on each call, so the result depends on DateUtils for an unset
	// value.
	public Date getCreatedDate()
	{
		return DateUtils.parseDateTime(this.CreatedDate);
	}

	public final long getDefaultUserGroupId()
	{
		return this.DefaultUserGroupId;
	}

	public final String getDescription()
	{
		return this.Description;
	}

	// Computed afresh on each call as today's midnight in the default zone plus start and span;
	// start 28800 and span 32400 give today at 17:00. A span that passes midnight gives a time on
	// the next day.
	public Date getEndTimeForNow()
	{
		Calendar calNow =Calendar.getInstance();
		calNow.setTimeInMillis(System.currentTimeMillis());
		
		calNow.set(Calendar.HOUR_OF_DAY, 0);
		calNow.set(Calendar.MINUTE, 0);
		calNow.set(Calendar.SECOND, 0);
		calNow.set(Calendar.MILLISECOND, 0);
		// The sum is cast to int before it is added.
		calNow.add(Calendar.SECOND, (int)(StartTimeSeconds + SpanTimeSeconds));
		
		return calNow.getTime();
	}

	public final long getLongField1()
	{
		return LongField1;
	}

	public final long getLongField2()
	{
		return LongField2;
	}

	public final long getLongField3()
	{
		return LongField3;
	}

	public final long getLongField4()
	{
		return LongField4;
	}
	
	public final long getLongField5()
	{
		return LongField5;
	}	

	public Date getModifiedDate()
	{
		return DateUtils.parseDateTime(this.ModifiedDate);
	}

	public long getOTEndInSeconds()
	{
		return this.OTEndInSeconds;
	}

	public long getOTStartInSeconds()
	{
		return this.OTStartInSeconds;
	}

	public final OccurrenceType getOccurrence()
	{
		return this.Occurrence;
	}

	public long getRestrictedInEndInSeconds()
	{
		return this.RestrictedInEndInSeconds;
	}

	public long getRestrictedInStartInSeconds()
	{
		return this.RestrictedInStartInSeconds;
	}

	public long getRestrictedOutEndInSeconds()
	{
		return this.RestrictedOutEndInSeconds;
	}

	public long getRestrictedOutStartInSeconds()
	{
		return this.RestrictedOutStartInSeconds;
	}

	public long getSpanTimeSeconds()
	{
		return this.SpanTimeSeconds;
	}

	public long getStartTimeSeconds()
	{
		return this.StartTimeSeconds;
	}

	public final String getStringField1()
	{
		return StringField1;
	}

	public final String getStringField2()
	{
		return StringField2;
	}
	
	public final String getStringField3()
	{
		return StringField3;
	}	

	public final String getStringField4()
	{
		return StringField4;
	}

	public final String getStringField5()
	{
		return StringField5;
	}
	
	public final long getTaskId()
	{
		return this.TaskId;
	}
	
	public long getWorkTmeInSeconds()
	{
		return this.WorkTmeInSeconds;
	}
	
	// Returns the same field as isIsAttanedantEnabled; setValues reads it through this getter.
	public boolean isAttanedantEnabled()
	{
		return this.IsAttanedantEnabled;
	}
		
	public final boolean isEditable()
	{
		return Editable;
	}
	
	public boolean isEnableOT()
	{
		return this.EnableOT;
	}
	
	// Same result as isAttanedantEnabled.
	public final boolean isIsAttanedantEnabled()
	{
		return this.IsAttanedantEnabled;
	}
	
	public boolean isRestrictedIn()
	{
		return this.RestrictedIn;
	}
	
	public boolean isRestrictedOut()
	{
		return this.RestrictedOut;
	}

	// Stores the date as a DateUtils-formatted string, the form in which it is serialized.
	public void setCreatedDate(Date date)
	{
		this.CreatedDate = DateUtils.formatDateTime(date);
	}

	public final void setDefaultUserGroupId(long defaultUserGroupId)
	{
		this.DefaultUserGroupId = defaultUserGroupId;
	}

	public final void setDescription(String description)
	{
		this.Description = description;
	}
	public final void setEditable(boolean editable)
	{
		this.Editable = editable;
	}
	
	public void setEnableOT(boolean enableOT)
	{
		this.EnableOT = enableOT;
	}
		
	public final void setEventPolicy(EventExecutionPolicy value)
	{
		this.EventPolicy = value;
	}
	
	public final void setIsAttanedantEnabled( boolean isAttanedantEnabled)
	{
		this.IsAttanedantEnabled = isAttanedantEnabled;
	}

	public final void setLongField1(long longField1)
	{
		this.LongField1 = longField1;
	}

	public final void setLongField2(long longField2)
	{
		this.LongField2 = longField2;
	}

	public final void setLongField3( long longField3)
	{
		this.LongField3 = longField3;
	}
	public final void setLongField4(long longField4)
	{
		this.LongField4 = longField4;
	}
	
	public final void setLongField5(long longField5)
	{
		this.LongField5 = longField5;
	}	

	public void setModifiedDate(Date date)
	{
		this.ModifiedDate = DateUtils.formatDateTime(date);
	}

	public void setOTEndInSeconds(long otEndInSeconds)
	{
		this.OTEndInSeconds = otEndInSeconds;
	}

	public void setOTStartInSeconds(long otStartInSeconds)
	{
		this.OTStartInSeconds = otStartInSeconds;
	}
	
	public final void setOccurrence(OccurrenceType value)
	{
		this.Occurrence = value;
	}

	public void setRestrictedIn(boolean restrictedIn)
	{
		this.RestrictedIn = restrictedIn;
	}

	public void setRestrictedInEndInSeconds(long restrictedInEndInSeconds)
	{
		this.RestrictedInEndInSeconds = restrictedInEndInSeconds;
	}
	
	public void setRestrictedInStartInSeconds(long restrictedInStartInSeconds)
	{
		this.RestrictedInStartInSeconds = restrictedInStartInSeconds;
	}

	public void setRestrictedOut(boolean restrictedOut)
	{
		this.RestrictedOut = restrictedOut;
	}

	public void setRestrictedOutEndInSeconds(long restrictedOutEndInSeconds)
	{
		this.RestrictedOutEndInSeconds = restrictedOutEndInSeconds;
	}
		
	public void setRestrictedOutStartInSeconds(long restrictedOutStartInSeconds)
	{
		this.RestrictedOutStartInSeconds = restrictedOutStartInSeconds;
	}
	
	public void setSpanTimeSeconds(long spanTimeSeconds)
	{
		this.SpanTimeSeconds = spanTimeSeconds;
	}
	
	public void setStartTimeSeconds(long startTimeSeconds)
	{
		this.StartTimeSeconds = startTimeSeconds;
	}
		
	public final void setStringField1(String stringField1)
	{
		this.StringField1 = stringField1;
	}
	
	public final void setStringField2(String stringField2)
	{
		this.StringField2 = stringField2;
	}
	
	public final void setStringField3(String stringField3)
	{
		this.StringField3 = stringField3;
	}
	
	public final void setStringField4( String stringField4)
	{
		this.StringField4 = stringField4;
	}	
	
	public final void setStringField5(String stringField5)
	{
		this.StringField5 = stringField5;
	}		
	
	public final void setTaskId(long taskId)
	{
		this.TaskId = taskId;
	}

	// Overwrites every field declared in this class with the values of task; fields inherited from
	// the superclass are left alone. Throws NullPointerException when task is null.
	public void setValues(Task task)
	{
		this.TaskId = task.getTaskId();
		this.Description = task.getDescription();
		this.StartTimeSeconds = task.getStartTimeSeconds();
		this.SpanTimeSeconds = task.getSpanTimeSeconds();
		this.Occurrence = task.getOccurrence();
		this.EventPolicy = task.getEventPolicy() ;
		this.Editable = task.isEditable();		
		// The dates pass through a parse followed by a format, not a direct string copy.
		this.setCreatedDate(task.getCreatedDate());
		this.setModifiedDate(task.getModifiedDate());
		this.DefaultUserGroupId = task.getDefaultUserGroupId();
		this.IsAttanedantEnabled = task.isAttanedantEnabled();  
		this.WorkTmeInSeconds  = task.getWorkTmeInSeconds();  
		this.EnableOT = task.isEnableOT();
		this.OTStartInSeconds = task.getOTStartInSeconds();
		this.OTEndInSeconds = task.getOTEndInSeconds();
		this.RestrictedIn = task.isRestrictedIn();
		this.RestrictedInStartInSeconds = task.getRestrictedInStartInSeconds();
		this.RestrictedInEndInSeconds =task.getRestrictedInEndInSeconds();
		this.RestrictedOut = task.isRestrictedOut();
		this.RestrictedOutStartInSeconds = task.getRestrictedOutStartInSeconds();
		this.RestrictedOutEndInSeconds = task.getRestrictedOutEndInSeconds();
		this.StringField1 = task.getStringField1();
		this.StringField2 = task.getStringField2();
		this.StringField3 = task.getStringField3();
		this.StringField4 = task.getStringField4();
		this.StringField5 = task.getStringField5();
		this.LongField1 = task.getLongField1();
		this.LongField2 = task.getLongField2();
		this.LongField3 = task.getLongField3();
		this.LongField4 = task.getLongField4();
		this.LongField5 = task.getLongField5();
	}

	public void setWorkTmeInSeconds(long workTimeInSeconds)
	{
		this.WorkTmeInSeconds = workTimeInSeconds;
	}
	
	// Seconds from the time of day of timeStamp until the task window ends. With start 28800 and
	// span 32400 the end is 61200, so at 10:00 (36000) the result is 25200. At 18:00 (64800) the
	// difference is -3600, and adding one day gives 82800, which counts to 17:00 on the next day.
	public long timeForCheckOutInSeconds(Date timeStamp)
	{
		
		long secondsUntilEnd = (StartTimeSeconds + SpanTimeSeconds)- DateUtils.secondsSinceMidnight(timeStamp);
		// task end lies on the next day
		if (secondsUntilEnd <0) secondsUntilEnd =secondsUntilEnd + (24 * 60 * 60);
		// Never negative when start plus span is at most one day past midnight; larger sums can
		// give more than 86400.
		return secondsUntilEnd;
	}

	// Shows the description, which may be null when none was set.
	@Override
	public String toString() {
		return this.Description;
	}
}
