package com.qualcomm.denali.contextEngineService.dataAbstraction;

/**
 * A location fix as the context engine reads it.
 */
public interface Location {

    long getTime();

    double getLatitude();

    double getLongitude();

    String getProvider();

    float getAccuracy();

    float getBearing();

    float getSpeed();
}
