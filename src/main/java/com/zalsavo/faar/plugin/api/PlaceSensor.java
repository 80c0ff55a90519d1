package com.zalsavo.faar.plugin.api;

import android.app.Activity;

/**
 * The place sensor a plugin recommends for an activity.
 */
public class PlaceSensor implements Sensor {

    public PlaceSensor(Activity activity) {
    }
}
