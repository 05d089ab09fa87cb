/*
 * Static holder for the current work hour summary and a version string, both null until assigned.
 */
package com.pelnenor.ncheckcloud.store;

import com.pelnenor.ncheckcloud.logic.communication.bo.WorkHourSummary;

public class MainStore {

    public static WorkHourSummary workHourSummary;

    public static String newVersion;
}
