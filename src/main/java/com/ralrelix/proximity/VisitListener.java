package com.ralrelix.proximity;

import com.ralrelix.proximity.impl.c;

import java.util.Date;

/**
 * Implemented by the app to hear of visits: an arrival, each sighting during the visit, and the
 * departure.
 */
public interface VisitListener {

    void didArrive(c visit);

    void receivedSighting(c visit, Date date, int rssi);

    void didDepart(c visit);
}
