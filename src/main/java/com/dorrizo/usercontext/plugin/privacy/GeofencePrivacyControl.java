package com.dorrizo.usercontext.plugin.privacy;

import android.content.Context;

import com.dorrizo.usercontext.core.PrivacyControl;

/**
 * The privacy control of the geofence plugin. Nothing is called on it.
 */
public class GeofencePrivacyControl implements PrivacyControl {

    public GeofencePrivacyControl(Context context) {
    }
}
