package com.zalsavo.faar.plugin.api;

import android.app.Activity;

/**
 * The activity sensor a plugin recommends for an activity.
 */
public class ActivitySensor implements Sensor {

    public ActivitySensor(Activity activity) {
    }
}
