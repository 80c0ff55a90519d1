package com.qualcomm.denali.contextEngineService.dataAbstraction;

/**
 * Source of the engine's LocationManagers. An implementation installs itself with
 * setLocationFactory; there is none until then.
 */
public abstract class LocationFactory {

    private static LocationFactory theFactory;

    public static LocationFactory theLocationFactory() {
        return theFactory;
    }

    protected static void setLocationFactory(LocationFactory factory) {
        theFactory = factory;
    }

    public static void close() {
        theFactory = null;
    }

    public abstract LocationManager createLocationManager();
}
