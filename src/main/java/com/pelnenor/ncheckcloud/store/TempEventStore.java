/*
 * Static holder for one pending event report and the most recent event log, both null until
 * assigned.
 */
package com.pelnenor.ncheckcloud.store;

import com.pelnenor.ncheckcloud.logic.communication.bo.EventReport;
import com.pelnenor.ncheckcloud.logic.communication.bo.Eventlog;

public class TempEventStore {
    public static EventReport eventReport;

    public static Eventlog lastEventlog;


}
