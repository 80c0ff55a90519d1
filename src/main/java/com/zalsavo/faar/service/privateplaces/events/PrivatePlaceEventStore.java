package com.zalsavo.faar.service.privateplaces.events;

import com.zalsavo.faar.protocol.PrivatePlaceEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The events of the user's private places.
 */
public class PrivatePlaceEventStore {

    private final List<PrivatePlaceEvent> events = new CopyOnWriteArrayList<PrivatePlaceEvent>();

    /** The live list. */
    public final List<PrivatePlaceEvent> getEvents() {
        return events;
    }
}
