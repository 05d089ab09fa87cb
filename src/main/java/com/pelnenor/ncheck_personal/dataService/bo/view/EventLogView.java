/*
 * Extends EventLog with optional device description, login name, task-instance status and user
 * name elements, so that Simple XML can read an event-log view from the NCheck.Core.Model
 * namespace. Any of these four that is absent stays null, and unknown elements are skipped because
 * strict is false.
 */
package com.pelnenor.ncheck_personal.dataService.bo.view;

import com.pelnenor.ncheck_personal.dataService.bo.EventLog;
import com.pelnenor.ncheck_personal.dataService.bo.util.TaskInstanceStatus;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * The inherited element names come first and the four added ones are appended, which sets their
 * order when the view is written.
 */
@Root(name = "EventLogView", strict = false)
@Namespace(reference = "NCheck.Core.Model")
@Order(elements = {"Address", "AttendantId", "ChangedFrom", "CreatedDate", "CustomerId",
        "Description", "DeviceId", "EventId", "EventLogId", "Image", "IsDeleted", "Lat",
        "LogType", "Lon", "ModifiedDate", "NextEventLogId", "OTEndInSeconds",
        "OTStartInSeconds", "PreviousEventLogId", "Status", "SystemId","TaskEndInSeconds", "TaskId", "TaskStart",
        "TimeStamp", "UserId", "WorkTimeInSeconds",
         "DeviceDescription", "EmployeeId", "LoginName", "TaskInstanceStatus", "UserName"})

public class EventLogView extends EventLog {

    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String DeviceDescription;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String LoginName;
    // The field has the same name as its type. In expressions such as the getter's return, the
    // name resolves to the field.
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private TaskInstanceStatus TaskInstanceStatus;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String UserName;

    /**
     * Empty Constructor
     */
    public EventLogView() {
        super();
    }

    public String getDeviceDescription() {
        return DeviceDescription;
    }

    public String getLoginName() {
        return LoginName;
    }

    public TaskInstanceStatus getTaskInstanceStatus() {
        return TaskInstanceStatus;
    }

    public String getUserName() {
        return UserName;
    }

    public void setDeviceDescription(String deviceDescription) {
        this.DeviceDescription = deviceDescription;
    }

    public void setLoginName(String loginName) {
        this.LoginName = loginName;
    }

    public void setTaskInstanceStatus(TaskInstanceStatus taskInstanceStatus) {
        this.TaskInstanceStatus = taskInstanceStatus;
    }

    public void setUserName(String userName) {
        this.UserName = userName;
    }

    // Shows only the user name, which gives "UserName: null" when it is unset.
    @Override
    public String toString() {
        return "UserName: " + UserName;
    }

}
