package com.zalsavo.faar.service.organization.events.store;

import com.zalsavo.faar.protocol.OrganizationPlaceEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The organization place events seen so far, in order of arrival.
 */
public class OrganizationPlaceEventStore {

    private final List<OrganizationPlaceEvent> events = new CopyOnWriteArrayList<OrganizationPlaceEvent>();

    /** The live list: the place source adds to it, readers may iterate it while it grows. */
    public List<OrganizationPlaceEvent> getEvents() {
        return events;
    }
}
