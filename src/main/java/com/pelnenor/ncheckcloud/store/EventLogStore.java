/*
 * Process-wide list of event log entries, held in a public static field that any code can read or
 * replace.
 */
package com.pelnenor.ncheckcloud.store;

import com.pelnenor.ncheckcloud.logic.communication.bo.Eventlog;

import java.util.ArrayList;
import java.util.List;

public class EventLogStore {

    public static List<Eventlog> eventLogs = new ArrayList<>();

}
