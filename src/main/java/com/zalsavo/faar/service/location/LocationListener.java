package com.zalsavo.faar.service.location;

/**
 * Receives location fixes.
 */
public interface LocationListener {

    void onLocation(LocationEvent location);
}
