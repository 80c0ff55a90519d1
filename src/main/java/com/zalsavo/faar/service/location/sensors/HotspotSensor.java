/*
 * A source of the Wi-Fi access points currently in sight, as tracked entries.
 */
package com.zalsavo.faar.service.location.sensors;

import com.zalsavo.faar.service.location.sensors.impl.TrackedEntry;

import java.util.List;

public interface HotspotSensor {

    List<TrackedEntry> getHotspots();
}
