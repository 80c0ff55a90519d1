/*
 * Keeps the user's private places in a copy-on-write list returned as is, so writers and iterating
 * readers can share it; addListener does not keep its listener.
 */
package com.zalsavo.faar.service.privateplaces;

import com.zalsavo.faar.protocol.PrivatePlace;
import com.zalsavo.faar.service.event.EventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's private places and their listeners.
 */
public class PrivatePlaceManager {

    private final List<PrivatePlace> places = new CopyOnWriteArrayList<PrivatePlace>();

    /** The live list. */
    public final List<PrivatePlace> getPlaces() {
        return places;
    }

    public final void addListener(EventListener listener) {
    }
}
