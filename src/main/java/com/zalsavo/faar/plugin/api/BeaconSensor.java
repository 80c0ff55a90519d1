package com.zalsavo.faar.plugin.api;

import android.app.Activity;

/**
 * The beacon sensor a plugin recommends for an activity.
 */
public class BeaconSensor implements Sensor {

    public BeaconSensor(Activity activity) {
    }
}
