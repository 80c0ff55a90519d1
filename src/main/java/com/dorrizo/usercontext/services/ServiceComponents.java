/*
 * A separate interface from core.ServiceComponents despite the shared simple name. It offers
 * twelve no-argument getters, one per service that the background jobs use, and imports must pick
 * the right package. Only GlobalizationService among the returned job interfaces declares a method
 * (syncTimeZone).
 */
package com.dorrizo.usercontext.services;

import com.zalsavo.faar.service.VersionChecker;
import com.zalsavo.faar.service.location.settings.LocationSettings;
import com.zalsavo.faar.service.organization.events.store.OrganizationPlaceEventStore;
import com.zalsavo.faar.service.place.organization.events.PlaceEventClient;
import com.zalsavo.faar.service.push.PushClient;
import com.zalsavo.faar.service.user.UserManager;
import com.zalsavo.faar.service.user.registration.UserApplicationApi;
import com.zalsavo.faar.service.util.FaarPreferences;

/**
 * The services the background jobs work with.
 */
public interface ServiceComponents {

    UserApplicationApi getUserApplicationApi();

    LocationSettings getLocationSettings();

    UserManager getUserManager();

    GlobalizationService getGlobalizationService();

    MotionMonitor getMotionMonitor();

    MotionStateStore getMotionStateStore();

    OrganizationPlaceEventStore getPlaceEventStore();

    PlaceEventClient getPlaceEventClient();

    SyncService getSyncService();

    PushClient getPushClient();

    FaarPreferences getFaarPreferences();

    VersionChecker getVersionChecker();
}
