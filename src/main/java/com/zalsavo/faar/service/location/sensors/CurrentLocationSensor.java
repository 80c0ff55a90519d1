package com.zalsavo.faar.service.location.sensors;

import com.zalsavo.faar.service.location.LocationEvent;
import com.zalsavo.faar.service.location.LocationListener;

/**
 * The source of current location fixes, handed to its listeners.
 */
public interface CurrentLocationSensor {

    LocationEvent getLastFix();

    LocationEvent refineFix(LocationEvent fix);

    void addListener(LocationListener listener);

    void removeListener(LocationListener listener);
}
