package com.zalsavo.gojira.denali.location;

import android.content.Context;

import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationFactory;
import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationListener;
import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationManager;

/**
 * The context engine's LocationFactory over faar's location fixes: its LocationManagers add and
 * remove listeners on the one LocationForwarder kept here. The engine installs it by reflection.
 */
public class LocationFactoryFaarImpl extends LocationFactory {

    private static final LocationForwarder forwarder = new LocationForwarder();

    private final LocationManager manager = new LocationManager() {
        @Override
        public void requestUpdates(LocationListener listener, long intervalMS) {
            forwarder.register(listener);
        }

        @Override
        public void removeUpdates(LocationListener listener) {
            forwarder.unregister(listener);
        }
    };

    public static void createNewFactory(Context context) {
        setLocationFactory(new LocationFactoryFaarImpl());
    }

    /** The forwarder to attach faar's current location sensor to. */
    public static LocationForwarder getForwarder() {
        return forwarder;
    }

    @Override
    public LocationManager createLocationManager() {
        return manager;
    }
}
