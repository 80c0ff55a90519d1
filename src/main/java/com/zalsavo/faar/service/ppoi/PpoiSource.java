/*
 * Fetches private POIs and reports the outcome to a string service callback.
 */
package com.zalsavo.faar.service.ppoi;

import com.zalsavo.faar.service.ServiceCallback;

public interface PpoiSource {
    void fetchPpois(ServiceCallback<String> callback);
}
