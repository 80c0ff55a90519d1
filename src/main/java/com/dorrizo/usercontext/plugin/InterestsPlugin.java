/*
 * Ties interest profiling to the plugin framework. init builds an InterestManager, subscribes to
 * its permission changes and reports its enabled state to the ProfileToggleListener from
 * FaarServiceProvider. Later permission changes report that state again, and appRevoked disables
 * the manager and reports false. The plugin recommends no sensors and has a detail view but no
 * debug view.
 */
package com.dorrizo.usercontext.plugin;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.zalsavo.faar.plugin.api.Plugin;
import com.zalsavo.faar.plugin.api.Sensor;
import com.zalsavo.faar.service.profile.toggle.ProfileToggleListener;
import com.zalsavo.gojira.rules.FaarServiceProvider;
import com.dorrizo.usercontext.ConnectorPermissionChangeListener;
import com.dorrizo.usercontext.core.PrivacyControl;
import com.dorrizo.usercontext.internal.InterestManager;
import com.dorrizo.usercontext.plugin.privacy.InterestsPrivacyControl;
import com.dorrizo.usercontext.ui.dialog.PlaceDialog;

import java.util.ArrayList;
import java.util.List;

public class InterestsPlugin implements Plugin, ConnectorPermissionChangeListener {

    private ProfileToggleListener interestsController;
    private InterestManager interestManager;
    private PrivacyControl privacyControl;
    private Context context;

    /**
     * Stores the context only; init must run before permissionChanged or appRevoked, which use
     * fields that init assigns.
     */
    public InterestsPlugin(Context app) {
        ProximityPreferences.createLogger(InterestsPlugin.class.getName());
        this.context = app;
    }

    @Override
    public void init() {
        interestManager = InterestManagerFactory.create(context);
        interestManager.addPermissionListener(this);
        interestsController = new FaarServiceProvider(context).getInterestController();
        interestsController.onProfilingToggled(interestManager.isEnabled());
    }

    @Override
    public void permissionChanged(Boolean background) {
        // Sends the manager's current enabled flag again, so the profiling toggle follows each
        // permission change.
        interestsController.onProfilingToggled(interestManager.isEnabled());
    }

    @Override
    public PrivacyControl getPrivacyControl() {
        if (privacyControl == null) {
            privacyControl = new InterestsPrivacyControl(context);
        }
        return privacyControl;
    }

    @Override
    public List<Sensor> getRecommendedSensors(Activity context) {
        // Returns a new empty list on each call, so callers get no sensors from this plugin.
        return new ArrayList<Sensor>();
    }

    @Override
    public View getDebugView(Activity context) {
        return null;
    }

    @Override
    public View getDetailView(final Activity context, PlaceDialog dialog) {
        // Builds a new InterestDetailView on each call, tied to the Activity and dialog passed in.
        return new InterestDetailView(context, dialog);
    }

    @Override
    public void appRevoked() {
        interestManager.disable();
        interestsController.onProfilingToggled(false);
    }

}
