/*
 * Reads the same elements as Device plus TaskState; its own @Order repeats Device's eight names
 * and puts TaskState last.
 */
package com.pelnenor.ncheck_personal.dataService.bo;

import com.pelnenor.ncheck_personal.dataService.bo.util.TaskEnrollmentStatusCode;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * The server's answer to registering a device for a user: the device and how it went.
 */
@Root(name = "DeviceWithUserStatus", strict = false)
@Namespace(reference = "NCheck.Core.Model")
@Order(elements = {"CreatedDate", "CustomerId", "Description", "DeviceCode", "DeviceId", "DeviceType", "ModifiedDate", "Status", "TaskState"})
public class DeviceWithUserStatus extends Device {

    // Null when the answer has no TaskState element.
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private TaskEnrollmentStatusCode TaskState;

    public TaskEnrollmentStatusCode getTaskState() {
        return TaskState;
    }
}
