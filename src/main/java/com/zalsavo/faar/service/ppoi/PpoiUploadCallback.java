/*
 * Wraps the caller's callback for a private-POI upload. The store is written only on success, so
 * after a failure it keeps its earlier list.
 */
package com.zalsavo.faar.service.ppoi;

import com.zalsavo.faar.protocol.PPOI;
import com.zalsavo.faar.service.ServiceCallback;

import java.util.List;

/**
 * Keeps the sent private POIs once the server took them, then reports to the caller.
 */
public class PpoiUploadCallback implements ServiceCallback<String> {
    private final PpoiRefresher refresher;
    private final List<PPOI> ppois;
    private final ServiceCallback<String> callback;

    public PpoiUploadCallback(PpoiRefresher refresher, List<PPOI> ppois, ServiceCallback<String> callback) {
        this.refresher = refresher;
        this.ppois = ppois;
        this.callback = callback;
    }

    @Override
    public void success(String result) {
        // The list is stored before the caller is notified, so the new list is already in the
        // store when the caller's success runs.
        refresher.ppoiStore.setPpois(ppois);
        callback.success(result);
    }

    @Override
    public void failure(int code, String message) {
        callback.failure(code, message);
    }
}
