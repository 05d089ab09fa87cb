/*
 * Simple XML mapping of a device record, read and written as a Device element in the
 * NCheck.Core.Model namespace. Every element is optional, so a missing one leaves its field at the
 * Java default: 0 for the ids and null for the strings and enums. Callers fill the record through
 * setters and can read back only the code and the id. The Date setters are the only way to fill
 * the two date strings, and they turn the Date into text through DateUtils.formatDateTime when
 * they are called.
 */
package com.pelnenor.ncheck_personal.dataService.bo;

import app.ncheck.util.DateUtils;

import com.pelnenor.ncheck_personal.dataService.bo.common.DeviceStatus;
import com.pelnenor.ncheck_personal.dataService.bo.common.DeviceType;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * A device as the server stores it. Dates travel as strings, like in User.
 */
@Root(name = "Device", strict = false)
@Namespace(reference = "NCheck.Core.Model")
@Order(elements = {"CreatedDate", "CustomerId", "Description", "DeviceCode", "DeviceId", "DeviceType", "ModifiedDate", "Status"})
public class Device {

    // Each field repeats the namespace so that child elements are qualified like the root; keep
    // the names in @Order in step with the field names when renaming.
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
    private String DeviceCode;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private long DeviceId;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private DeviceType DeviceType;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String ModifiedDate;
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private DeviceStatus Status;

    public String getDeviceCode() {
        return DeviceCode;
    }

    public long getDeviceId() {
        return DeviceId;
    }

    // The text is produced at call time, so later changes to the passed Date do not reach the
    // stored value.
    public void setCreatedDate(Date createdDate) {
        this.CreatedDate = DateUtils.formatDateTime(createdDate);
    }

    public void setCustomerId(long customerId) {
        this.CustomerId = customerId;
    }

    public void setDescription(String description) {
        this.Description = description;
    }

    public void setDeviceCode(String deviceCode) {
        this.DeviceCode = deviceCode;
    }

    public void setDeviceId(long deviceId) {
        this.DeviceId = deviceId;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.DeviceType = deviceType;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.ModifiedDate = DateUtils.formatDateTime(modifiedDate);
    }

    public void setStatus(DeviceStatus status) {
        this.Status = status;
    }
}
