/*
 * Simple XML mapping of one attendance record with its location, times, task and overtime figures.
 * Every element is optional, so absent values read as 0, 0.0f, false or null. Only the
 * description, the event id, the next and previous log ids and the timestamp can be read from
 * outside, and the description is the only one that can be set.
 */
package com.pelnenor.ncheck_personal.dataService.bo;

import app.ncheck.util.DateUtils;

import com.pelnenor.ncheck_personal.dataService.bo.internal.NCheckCustomerwiseEntity;
import com.pelnenor.ncheck_personal.dataService.bo.util.EventLogType;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * One attendance record as the server stores it. Its elements are ordered by the subclass that is
 * read (EventLogView); dates travel as strings, like in User.
 */
@Root(name = "EventLog", strict = false)
@Namespace(reference = "NCheck.Core.Model")
public class EventLog extends NCheckCustomerwiseEntity {

    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String Address;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private long AttendantId;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private long ChangedFrom;
    /**
     * CreatedDate, ModifiedDate, TaskStart and TimeStamp are kept as the raw text of the message;
     * only TimeStamp has a getter that converts it.
     */
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String CreatedDate;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private long CustomerId;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String Description;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private long DeviceId;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private long EventId;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private long EventLogId;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String Image;
    /**
     * False when absent, so a record without this element reads as not deleted.
     */
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private boolean IsDeleted;
    /**
     * Lat and Lon are single-precision floats, unlike the doubles used by RestrictedLocation and
     * recordEventlog.
     */
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private float Lat;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private EventLogType LogType;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private float Lon;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String ModifiedDate;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private long NextEventLogId;
    /**
     * The overtime, task end and work time fields are whole seconds held as longs, while TaskStart
     * is text.
     */
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private long OTEndInSeconds;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private long OTStartInSeconds;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private long PreviousEventLogId;
    /**
     * Status is plain text here, not the DeviceStatus enum that Device uses, so whatever the
     * server sends is kept as is.
     */
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String Status;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private long TaskEndInSeconds;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private long TaskId;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String TaskStart;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String TimeStamp;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private long UserId;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private long WorkTimeInSeconds;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String EmployeeId;

    public String getDescription() {
        return Description;
    }

    public long getEventId() {
        return EventId;
    }

    /**
     * 0 when the element is absent; the value is returned as read, with no lookup.
     */
    public long getNextEventLogId() {
        return NextEventLogId;
    }

    public long getPreviousEventLogId() {
        return PreviousEventLogId;
    }

    /**
     * Parses the stored text again on every call; the string itself is not replaced by the result.
     */
    public Date getTimeStamp() {
        return DateUtils.parseDateTime(TimeStamp);
    }

    public void setDescription(String description) {
        this.Description = description;
    }
}
