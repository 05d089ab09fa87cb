/*
 * Simple XML mapping of an event kind with a description and an id; every element is optional, and
 * unknown elements are ignored because the root is not strict.
 */
package com.pelnenor.ncheck_personal.dataService.bo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * An attendance event kind: id 1 is check-in, 2 is check-out.
 */
@Root(name = "Event", strict = false)
@Namespace(reference = "NCheck.Core.Model")
@Order(elements = {"Description", "EventId"})
public class Event {

    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private String Description;
    // Stays 0 when the element is absent, which matches neither documented kind.
    @Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
    private long EventId;

    public long getEventId() {
        return EventId;
    }

    public void setDescription(String description) {
        this.Description = description;
    }

    public void setEventId(long eventId) {
        this.EventId = eventId;
    }
}
