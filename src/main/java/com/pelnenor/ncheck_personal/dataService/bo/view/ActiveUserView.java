/*
 * Maps an active-user record onto User plus event, task, group, location and online fields, so
 * that the Simple XML framework can read and write it in the NCheck.Core.Model namespace. Because
 * strict is false, unknown elements in the input are ignored. The last log time is kept as text
 * and is converted to and from Date through DateUtils on every get and set. Instances sort by
 * modified date with the newest first, and two instances are equal when their user ids match.
 */
package com.pelnenor.ncheck_personal.dataService.bo.view;

import app.ncheck.util.DateUtils;

import com.pelnenor.ncheck_personal.dataService.bo.GeoLocation;
import com.pelnenor.ncheck_personal.dataService.bo.User;

import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root(name = "ActiveUserView", strict = false)
@Namespace(reference = "NCheck.Core.Model")
@Order(elements = {
        "SystemId",
        "AllRestrictedLocations",
        "CreatedDate",
        "CustomerId",
        "DisablePassword",
        "EmailAddress",
        "FirstName",
        "_isOnline",
            "LastEventDescrition",
        "LastEventId",
            "LastLogTime",
            "LastName",
        "LoginName",
        "LongField1",
        "LongField2",
        "LongField3",
        "LongField4",
        "LongField5",
        "ModifiedDate",
        "Photo",
        "Status",
        "StringField1",
        "StringField2",
        "StringField3",
        "StringField4",
        "StringField5",
        "TaskId",
            "UserGroupIds",
            "UserGroupNames",
            "_isOnline",
        "UserId"})
public class ActiveUserView extends User implements Comparable<ActiveUserView> {

    // This element is optional, so an input without it leaves the field null.
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String LastEventDescrition;
    // A plain @Element is required by default, so reading fails if LastEventId is absent.
    @Element
    @Namespace(reference = "NCheck.Core.Model")
    private long LastEventId;
    @Namespace(reference = "NCheck.Core.Model")
    @ElementList(inline = false, required = false, type = String.class)
    private List<String> ShiftNames;
    @Element
    @Namespace(reference = "NCheck.Core.Model")
    private long TaskId;
    @ElementList(inline = false, required = false, type = Long.class)
    @Namespace(reference = "NCheck.Core.Model")
    public List<Long> UserGroupIds;
    @Namespace(reference = "NCheck.Core.Model")
    @ElementList(inline = false, required = false, type = String.class)
    private List<String> UserGroupNames;
    @ElementList(inline = false, required = false, type = GeoLocation.class)
    @Namespace(reference = "NCheck.Core.Model")
    private List<GeoLocation> AllRestrictedLocations;
    // This is stored as formatted text so the serializer handles a plain string, and the getter
    // and setter convert it to and from Date.
    @Element
    @Namespace(reference = "NCheck.Core.Model")
    private String LastLogTime;
    @Element
    @Namespace(reference = "NCheck.Core.Model")
    private boolean _isOnline;

    /**
     * Default Constructor
     */
    public ActiveUserView() {
        super();
    }

    // The comparison is reversed so that later dates sort first. For example, if this is modified
    // at 10:00 and o at 11:00, them.compareTo(me) is positive and this sorts after o. A null
    // modified date on either side throws NullPointerException.
    @Override
    public int compareTo(ActiveUserView o) {
        Date me = this.getModifiedDate();
        Date them = o.getModifiedDate();
        return them.compareTo(me);
    }

    // Equality rests on the user id alone, so two views of the same user with different event or
    // group data are equal.
    @Override
    public boolean equals(Object obj) {

        return obj != null
                && obj instanceof ActiveUserView
                && ((ActiveUserView) obj).getUserId() == this.getUserId();
    }

    public List<GeoLocation> getAllRestrictedLocations() {
        return AllRestrictedLocations;
    }

    public long getLastEventId() {
        return LastEventId;
    }

    // A null or empty string returns null without calling the parser.
    public Date getLastLogTime() {
        if (LastLogTime != null && LastLogTime.length() > 0)
            return DateUtils.parseDateTime(LastLogTime);

        return null;
    }

    public List<String> getShiftNames() {
        return ShiftNames;
    }

    public long getTaskId() {
        return TaskId;
    }

    public List<String> getUserGroupNames() {
        return UserGroupNames;
    }

    public boolean is_isOnline() {
        return _isOnline;
    }

    public void setAllRestrictedLocations(List<GeoLocation> allRestrictedLocations) {
        AllRestrictedLocations = allRestrictedLocations;
    }

    public void setIsOnline(boolean  _isOnline) {
        this._isOnline = _isOnline;
    }

    public void setLastEventId(long lastEventId) {
        this.LastEventId = lastEventId;
    }

    public void setLastLogTime(Date lastLogTime) {
        // The Date is formatted through DateUtils into the text form that is serialized.
        this.LastLogTime = DateUtils.formatDateTime(lastLogTime);
    }

    public void setShiftNames(List<String> shiftNames) {
        ShiftNames = shiftNames;
    }

    public void setTaskId(long taskId) {
        this.TaskId = taskId;
    }

    public void setUserGroupNames(List<String> userGroupNames) {
        UserGroupNames = userGroupNames;
    }

    // Joins the first and last names with one space, and a null part appears as "null".
    @Override
    public String toString() {
        return super.getFirstName() + " " + super.getLastName();
    }
}
