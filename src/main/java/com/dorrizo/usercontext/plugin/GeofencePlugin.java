/*
 * Keeps a LocationUpdate controller in step with a GeofenceManager so the plugin framework can run
 * geofencing. init creates the manager, subscribes to its permission changes and sends its enabled
 * and background-enabled flags to the controller. permissionChanged sends those flags again, and
 * appRevoked turns both off. Every method except the constructor, getPrivacyControl and the two
 * view getters reads a field that only init assigns, so init must come first.
 */
package com.dorrizo.usercontext.plugin;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.zalsavo.faar.plugin.api.ActivitySensor;
import com.zalsavo.faar.plugin.api.BeaconSensor;
import com.zalsavo.faar.plugin.api.Plugin;
import com.zalsavo.faar.plugin.api.PlaceSensor;
import com.zalsavo.faar.plugin.api.Sensor;
import com.zalsavo.faar.service.location.geofence.LocationUpdate;
import com.zalsavo.gojira.rules.FaarServiceProvider;
import com.dorrizo.usercontext.ConnectorPermissionChangeListener;
import com.dorrizo.usercontext.core.PrivacyControl;
import com.dorrizo.usercontext.internal.GeofenceManager;
import com.dorrizo.usercontext.plugin.privacy.GeofencePrivacyControl;
import com.dorrizo.usercontext.plugin.view.PlaceDetailView;
import com.dorrizo.usercontext.ui.dialog.PlaceDialog;

import java.util.ArrayList;
import java.util.List;

public class GeofencePlugin implements Plugin, ConnectorPermissionChangeListener {

    private LocationUpdate geofenceController;
    private GeofenceManager geofenceManager;
    private List<Sensor> recommendedSensors;
    private PrivacyControl privacyControl;
    private Context context;

    /**
     * Only stores the context; the manager and controller are created later in init.
     */
    public GeofencePlugin(Context app) {
        ProximityPreferences.createLogger(GeofencePlugin.class.getName());
        this.context = app;
    }

    @Override
    public void init() {
        geofenceManager = GeofenceManagerFactory.create(context);
        geofenceManager.addPermissionListener(this);
        geofenceController = new FaarServiceProvider(context).getGeofenceController();
        // One-time sync at start-up: the controller gets the manager's current enabled and
        // background-enabled flags, the same pair that permissionChanged sends later.
        geofenceController.setEnabled(
                geofenceManager.isEnabled(),
        geofenceManager.isBackgroundEnabled());
    }

    @Override
    public void permissionChanged(Boolean background) {
        // Reads both flags fresh from the manager on each change, so after every call the
        // controller matches the manager.
        geofenceController.setEnabled(geofenceManager.isEnabled(),
                geofenceManager.isBackgroundEnabled());
    }

    @Override
    public PrivacyControl getPrivacyControl() {
        // Created on the first request and reused after that, built from the context kept by the
        // constructor.
        if (privacyControl == null) {
            privacyControl = new GeofencePrivacyControl(context);
        }
        return privacyControl;
    }

    @Override
    public List<Sensor> getRecommendedSensors(Activity context) {
        if (geofenceManager.isEnabled()) {
            // Built only on the first call made while enabled and then cached, so each sensor
            // keeps the Activity passed that first time.
            if (recommendedSensors == null) {
                recommendedSensors = new ArrayList<Sensor>();
                recommendedSensors.add(new ActivitySensor(context));
                recommendedSensors.add(new BeaconSensor(context));
                recommendedSensors.add(new PlaceSensor(context));
            }
            return recommendedSensors;
        }
        // While disabled, a new empty list is returned and any cached list is kept for later
        // enabled calls.
        return new ArrayList<Sensor>();
    }

    @Override
    public View getDebugView(Activity context) {
        return new PlaceDetailView(context);
    }

    @Override
    public View getDetailView(final Activity context, PlaceDialog dialog) {
        return null;
    }

    @Override
    public void appRevoked() {
        // Disables the manager, then forces both controller flags off rather than reading them
        // back.
        geofenceManager.disable();
        geofenceController.setEnabled(false, false);
    }

}
