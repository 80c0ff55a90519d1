package com.zalsavo.faar.service.location.sensors;

import com.zalsavo.faar.service.location.LocationEvent;

/**
 * Takes fixes to be handled later.
 */
public interface LocationReceiver {

    void enqueue(LocationEvent fix);
}
