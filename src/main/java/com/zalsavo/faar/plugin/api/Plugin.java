/*
 * Contract each loaded plugin implements: init and appRevoked are lifecycle calls,
 * getPrivacyControl exposes its privacy control, and three methods give sensors and views for an
 * activity.
 */
package com.zalsavo.faar.plugin.api;

import android.app.Activity;
import android.view.View;

import com.dorrizo.usercontext.core.PrivacyControl;
import com.dorrizo.usercontext.ui.dialog.PlaceDialog;

import java.util.List;

/**
 * A capability the plugin manager loads by name and drives.
 */
public interface Plugin {

    void init();

    void appRevoked();

    PrivacyControl getPrivacyControl();

    List<Sensor> getRecommendedSensors(Activity context);

    View getDebugView(Activity context);

    View getDetailView(Activity context, PlaceDialog dialog);
}
