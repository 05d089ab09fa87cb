/*
 * Flat view of one unidentified event for display. It holds the error type, the best match score
 * and the matched Person, the event time with a separate timezone value, and a count of close
 * matches.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

import java.util.Date;

public class UnidentifiedEventlogView {

    private ErrorEventType errorEventType;
    /**
     * These primitive ints default to 0, so a view that was never populated shows a score,
     * timezone and count of zero rather than missing values.
     */
    private int maxScore;
    private Person person;
    private int eventTimezone;
    private Date eventTime;
    private int closeMatchClount;

    public int getCloseMatchClount() {
        return closeMatchClount;
    }

    public ErrorEventType getErrorEventType() {
        return errorEventType;
    }

    public Date getEventTime() {
        return eventTime;
    }

    public int getEventTimezone() {
        return eventTimezone;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public Person getPerson() {
        return person;
    }

    public void setCloseMatchClount(int closeMatchClount) {
        this.closeMatchClount = closeMatchClount;
    }

    public void setErrorEventType(ErrorEventType errorEventType) {
        this.errorEventType = errorEventType;
    }

    public void setEventTime(Date eventTime) {
        this.eventTime = eventTime;
    }

    public void setEventTimezone(int eventTimezone) {
        this.eventTimezone = eventTimezone;
    }

    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }

    public void setPerson(Person person) {
        this.person = person;
    }
}
