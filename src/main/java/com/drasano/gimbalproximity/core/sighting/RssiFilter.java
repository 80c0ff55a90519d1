/*
 * Contract for turning a transmitter's raw rssi into the value passed on, tuned by options.
 */
package com.drasano.gimbalproximity.core.sighting;

import com.ralrelix.proximity.ProximityOptions;

public interface RssiFilter {
    public void setOptions(ProximityOptions proximityOptions);
    int resolveSignal(int rssi, String  transmitterId);
}
