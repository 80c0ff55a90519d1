package com.qualcomm.denali.contextEngineService.dataAbstraction;

/**
 * A fix held in Android's own location class.
 */
public class LocationAndroidImpl extends android.location.Location implements Location {

    public LocationAndroidImpl(String provider) {
        super(provider);
    }
}
