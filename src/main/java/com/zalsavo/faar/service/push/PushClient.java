package com.zalsavo.faar.service.push;

import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.UrlBuilder;
import com.zalsavo.faar.service.VersionChecker;
import com.zalsavo.faar.service.rest.privateapi.RestClient;
import com.zalsavo.faar.service.rest.privateapi.UpdateTimezoneRequest;
import com.zalsavo.faar.service.util.FaarPreferences;

import java.io.IOException;
import java.util.Collections;

/**
 * Registers the application for push messages: with the push service for the stored sender ID,
 * then the registration ID with the backend.
 */
public class PushClient {

    private final GcmClient gcmClient;
    private final FaarPreferences preferences;
    private final VersionChecker versionChecker;
    private final RestClient restClient;
    private final UrlBuilder urlBuilder;

    public PushClient(GcmClient gcmClient, FaarPreferences preferences, VersionChecker versionChecker,
            RestClient restClient, UrlBuilder urlBuilder) {
        this.gcmClient = gcmClient;
        this.preferences = preferences;
        this.versionChecker = versionChecker;
        this.restClient = restClient;
        this.urlBuilder = urlBuilder;
    }

    public final boolean isPushEnabled() {
        return gcmClient.isPlayServicesAvailable();
    }

    /**
     * PUTs the new registration ID to user/{id}/push. On success the ID and the application
     * version are stored, so the registration is not repeated until the version changes.
     */
    public final void register(final ServiceCallback<String> callback) {
        final String registrationId;
        try {
            registrationId = gcmClient.registerGcm(preferences.getPushToken());
        } catch (IOException e) {
            callback.failure(10001, e.getMessage());
            return;
        }
        String url = urlBuilder.buildUrlWithUserId("push");
        new UpdateTimezoneRequest(restClient).execute(url, Collections.singletonMap("registration_id", registrationId),
                new ServiceCallback<String>() {
                    @Override
                    public void success(String result) {
                        preferences.setPushRegistrationId(registrationId);
                        versionChecker.storeVersion();
                        callback.success(registrationId);
                    }

                    @Override
                    public void failure(int code, String message) {
                        callback.failure(code, message);
                    }
                });
    }
}
