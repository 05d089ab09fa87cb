/*
 * Work hours for one person: a total plus a map from Date to a Long amount.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

import java.util.Date;
import java.util.Map;

public class WorkReport {

    private Person person;
    private Long totalWorkedHours;

    private Map<Date, Long> workHours;


    public Person getPerson() {
        return person;
    }

    public Long getTotalWorkedHours() {
        return totalWorkedHours;
    }

    public Map<Date, Long> getWorkHours() {
        return workHours;
    }


    public void setPerson(Person person) {
        this.person = person;
    }

    /**
     * Stored separately and not summed from workHours, so callers must keep the two consistent.
     */
    public void setTotalWorkedHours(Long totalWorkedHours) {
        this.totalWorkedHours = totalWorkedHours;
    }

    /**
     * Keeps the caller's map reference, and getWorkHours returns that same reference, so later
     * changes to the map show here.
     */
    public void setWorkHours(Map<Date, Long> workHours) {
        this.workHours = workHours;
    }
}
