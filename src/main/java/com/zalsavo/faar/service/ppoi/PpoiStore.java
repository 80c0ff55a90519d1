package com.zalsavo.faar.service.ppoi;

import com.zalsavo.faar.protocol.PPOI;

import java.util.ArrayList;
import java.util.List;

/**
 * The private POIs last sent to the server.
 */
public class PpoiStore {
    private List<PPOI> ppois = new ArrayList<PPOI>();

    /** Forgets what was sent, so that the next fetch sends every place again. */
    public synchronized void prepareRefresh() {
        ppois = new ArrayList<PPOI>();
    }

    public synchronized List<PPOI> getPpois() {
        return ppois;
    }

    synchronized void setPpois(List<PPOI> ppois) {
        this.ppois = ppois;
    }
}
