/*
 * Supplies configuration values from a remote service, cached in the
 * "proximity.shared.preferences" store. refresh looks up the device UUID and asks the service for
 * the current configuration version. When that version is non-blank and differs from the cached
 * one, it fetches the configuration and stores its sightings upload interval and version. read
 * looks keys up in the same store, so remote values exist only after a fetch has succeeded;
 * service results come back through callbacks.
 */
package com.drasano.gimbalproximity.core.config;

import android.content.Context;

import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.app.ApplicationHolder;
import com.drasano.gimbalproximity.core.persistence.PreferenceStore;
import com.drasano.gimbalproximity.core.persistence.SharedPreferenceStore;
import com.drasano.gimbalproximity.core.service.client.ConfigurationClient;
import com.drasano.gimbalproximity.core.service.client.ConfigurationClientProvider;
import com.drasano.gimbalproximity.core.service.protocol.ProximityGetConfigurationResponse;
import com.drasano.gimbalproximity.core.service.protocol.ProximityGetConfiguratonVersionResponse;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

import org.springframework.util.StringUtils;

public class RemoteConfiguration implements ConfigurationSource {

    /**
     * Shares its preference file with read, so values written here are what read returns.
     */
    PreferenceStore<String> versionStore;
    ConfigurationClient service;
    private ProximityPreferences settingsStore;

    static final com.ralrelix.logging.Logger log;

    static {
        ProximityPreferences.createLogger(RemoteConfiguration.class.getName());
        log = ProximityPreferences.createLogger(RemoteConfiguration.class.getName());
    }

    public RemoteConfiguration() {
        Context context = ApplicationHolder.getInstance().getContext();
        service = ConfigurationClientProvider.getClient();
        settingsStore = new ProximityPreferences(context);
        versionStore = new SharedPreferenceStore<String>("proximity.shared.preferences");
    }

    @Override
    public final void refresh() {
        checkForUpdates();
    }

    final void checkForUpdates() {
        String uuId = settingsStore.getUuid();
        // Without a stored UUID no request is made and the cache stays as it is.
        if (StringUtils.hasText(uuId)) {
            service.getConfigurationVersion(uuId, new ResponseCallback() {

                @Override
                public final void onSuccess(Object response) {
                    ProximityGetConfiguratonVersionResponse configVersionResponse = (ProximityGetConfiguratonVersionResponse) response;

                    String newVersion = configVersionResponse.getMbrVersion();
                    if (StringUtils.hasText(newVersion)) {
                        // With no cached version getCurrentVersion returns null, and
                        // newVersion.equals(null) is false, so the first successful version check
                        // always triggers a fetch; an equal version skips it.
                        if (!newVersion.equals(getCurrentVersion())) {
                            // The fetch uses the new version and the receiver UUID from the
                            // version response, not the stored UUID.
                            service.getConfiguration(
                                    newVersion,
                                    configVersionResponse.getReceiverUUID(), new ResponseCallback() {
                                @Override
                                public final void onSuccess(Object response) {
                                    ProximityGetConfigurationResponse configResponse = (ProximityGetConfigurationResponse) response;
                                    // The interval is stored as text; the saved version is the one
                                    // in the configuration response, which later checks compare
                                    // against.
                                    versionStore.put("proximity-sightings-upload-interval", String.valueOf(configResponse.getSightingsUploadInterval()));
                                    versionStore.put("proximity-current-version", configResponse.getVersion());
                                }

                                @Override
                                public final void onError(int code, String message) {
                                    // Like the version-check failure below, this only logs; cached
                                    // values stay and the next refresh tries again.
                                    log.debug("Error occurred while getting configuration. Error code [{}], message [{}]", code, message);
                                }

                            });
                        }
                    }
                }

                @Override
                public final void onError(int code, String message) {
                    log.debug("Error occurred while getting configuration version. Error code [{}], message [{}]", code, message);
                }

            });
        }
    }

    @Override
    public final <T> T read(String key, Class<T> clazz) {
        // A fresh store on the same file as versionStore is opened for each read.
        SharedPreferenceStore<String> sharedPreferenceStore = new SharedPreferenceStore<String>("proximity.shared.preferences");
        return sharedPreferenceStore.get(key, clazz);
    }

    protected final String getCurrentVersion() {
        Object version = versionStore.get(
                "proximity-current-version",
                String.class);
        // Null when nothing is cached yet, which makes the next version check fetch.
        if (version != null) {
            return version.toString();
        }
        return null;
    }

}
