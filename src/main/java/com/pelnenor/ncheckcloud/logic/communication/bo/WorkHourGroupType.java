/*
 * Grouping periods for work hours, each with a numeric code.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

public enum WorkHourGroupType {

    DAILY(0), WEEKLY(1), MONTHLY(2), CUSTOM(3);

    private long value;

    WorkHourGroupType(long value) {
        this.value = value;
    }

    /**
     * Scans values() in order, so fromLong(2) returns MONTHLY. Any code outside 0 to 3 returns
     * null.
     */
    public static WorkHourGroupType fromLong(long value) {
        for (WorkHourGroupType workHourGroupType : WorkHourGroupType.values()) {
            if (workHourGroupType.getValue() == value) {
                return workHourGroupType;
            }
        }
        return null;
    }

    public long getValue() {
        return value;
    }
}
