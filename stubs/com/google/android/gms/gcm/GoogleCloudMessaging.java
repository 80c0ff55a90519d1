/*
 * Stand-in for Google Play Services' com.google.android.gms.gcm.GoogleCloudMessaging (not served on
 * Maven Central): a plain push service in this process, with only the members the SDK uses.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Registers the application for push messages from a sender. The registration ID is made up on the
 * first registration of an application with a sender and given again on later ones.
 */
public class GoogleCloudMessaging {

    private static final Map<String, String> REGISTRATIONS = new HashMap<String, String>();

    private final String packageName;

    private GoogleCloudMessaging(String packageName) {
        this.packageName = packageName;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getPackageName());
    }

    /** The registration ID for the senders; IOException when no sender ID is given. */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        String key = packageName + "|" + String.join(",", senderIds);
        synchronized (REGISTRATIONS) {
            String registrationId = REGISTRATIONS.get(key);
            if (registrationId == null) {
                registrationId = UUID.randomUUID().toString().replace("-", "");
                REGISTRATIONS.put(key, registrationId);
            }
            return registrationId;
        }
    }
}
