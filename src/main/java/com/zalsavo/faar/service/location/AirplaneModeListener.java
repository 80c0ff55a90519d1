/*
 * Two callbacks: airplane mode switched on, or any other airplane-mode change.
 */
package com.zalsavo.faar.service.location;

public interface AirplaneModeListener {

    void onAirplaneModeOn();

    void onAirplaneModeChanged();
}
