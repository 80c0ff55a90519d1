package com.zalsavo.faar.service.push;

import android.content.Context;

import com.ralrelix.logging.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

import java.io.IOException;

/**
 * Used to contain the logic if the GCM registered yes or no.
 */
public class GcmClient {
    private static final Logger log =
            ProximityPreferences.createLogger(GcmClient.class.getName());
    private final Context context;

    /**
     * Constructor.
     * @param androidContext Android context.
     */
    public GcmClient(Context androidContext) {
        this.context = androidContext;
    }

    /**
     * Check if the play services available to application.
     * @return True or false.
     */
    public final boolean isPlayServicesAvailable() {
        try {
            // If google play services is available to code on our device
            // then it's available to application.
            int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(
                    context);
            // Only SUCCESS counts as available. Every other result code is logged and reported as
            // false.
            if (result == ConnectionResult.SUCCESS) {
                return true;
            } else {
                final String msg = "Google play services not "
                        + "available to application";
                log.warn(msg);
                return false;
            }
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Registers with GCM for the given sender ID.
     * @param senderId Sender ID.
     * @return the registration ID returned by GCM.
     * @throws IOException if the registration fails.
     */
    public final String registerGcm(final String senderId) throws IOException  {
        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            // Returns the registration ID that GCM assigns for this sender ID.
            return gcm.register(senderId);
        } catch (final Exception e) {
            log.warn("GCM instance failed - " + e.getMessage());
            throw new IOException("GCM instance failed - " + e.getMessage());
        }
    }
}
