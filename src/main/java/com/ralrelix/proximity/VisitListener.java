package com.ralrelix.proximity;

import com.ralrelix.proximity.impl.Visit;

import java.util.Date;

/**
 * Implemented by the app to hear of visits: an arrival, each sighting during the visit, and the
 * departure.
 */
public interface VisitListener {

    void didArrive(Visit visit);

    void receivedSighting(Visit visit, Date date, int rssi);

    void didDepart(Visit visit);
}
