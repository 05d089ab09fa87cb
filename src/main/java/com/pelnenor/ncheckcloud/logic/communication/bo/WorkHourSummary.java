/*
 * Read-only totals of seconds worked per day, week and month.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

public class WorkHourSummary {

    private long workedSecondsOfTheDay;
    private long workedSecondsOfTheWeek;
    private long workedSecondsOfTheMonth;

    /**
     * Leaves all three totals at 0, and with no setters they stay 0.
     */
    public WorkHourSummary(){

    }

    /**
     * The arguments are in seconds and are stored as given, with no check that the day total is at
     * most the week total or the week total at most the month total.
     */
    public WorkHourSummary(long workedSecondsOfTheDay, long workedSecondsOfTheWeek, long workedSecondsOfTheMonth) {
        this.workedSecondsOfTheDay = workedSecondsOfTheDay;
        this.workedSecondsOfTheWeek = workedSecondsOfTheWeek;
        this.workedSecondsOfTheMonth = workedSecondsOfTheMonth;
    }

    public long getWorkedSecondsOfTheDay() {
        return workedSecondsOfTheDay;
    }

    public long getWorkedSecondsOfTheMonth() {
        return workedSecondsOfTheMonth;
    }

    public long getWorkedSecondsOfTheWeek() {
        return workedSecondsOfTheWeek;
    }

}
