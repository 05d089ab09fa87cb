/*
 * Static holder for a single `EventType`, read and written only through its getter and setter.
 */
package com.pelnenor.ncheckcloud.store;

import com.pelnenor.ncheckcloud.logic.communication.bo.EventType;

public class PersonStatusStore {

    /**
     * Null until `setEventType` is first called; shared by every caller in the process.
     */
    private static EventType eventType;

    public static EventType getEventType() { return PersonStatusStore.eventType; }
    public static void setEventType(EventType eventType) { PersonStatusStore.eventType = eventType; }

}
