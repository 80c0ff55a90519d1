/*
 * Holds the organization places in a copy-on-write list returned as is, so callers can add to it
 * while others iterate; listeners passed in are not kept.
 */
package com.zalsavo.faar.service.place;

import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.service.sample.SampleListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The organization places and their listeners.
 */
public class PlaceProvider {

    private final List<OrganizationPlace> places = new CopyOnWriteArrayList<OrganizationPlace>();

    /** The live list. */
    public final List<OrganizationPlace> getPlaces() {
        return places;
    }

    public final void addListener(SampleListener listener) {
    }
}
