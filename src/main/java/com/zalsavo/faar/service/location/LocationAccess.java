package com.zalsavo.faar.service.location;

import android.content.Context;

/**
 * Access to the device's location; nothing is called on it.
 */
public class LocationAccess {

    public LocationAccess(Context context) {
    }
}
