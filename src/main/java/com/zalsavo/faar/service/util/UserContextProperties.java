/*
 * Loads sdk.properties from the root of the class path when constructed and answers lookups from
 * it, with defaults. A missing file leaves every lookup at its default.
 */
package com.zalsavo.faar.service.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings, read from sdk.properties on the class path.
 */
public class UserContextProperties {

    private static final String SETTINGS = "/sdk.properties";

    private final Properties properties = new Properties();

    public UserContextProperties(Context context) {
        InputStream in = UserContextProperties.class.getResourceAsStream(SETTINGS);
        try {
            if (in != null) {
                properties.load(in);
                in.close();
            }
        } catch (IOException e) {
            // A read failure makes construction fail with an unchecked exception.
            throw new IllegalStateException("Cannot read " + SETTINGS, e);
        }
    }

    public boolean isServerMode() {
        // Anything other than "true" in any letter case, or no value at all, gives false.
        return Boolean.parseBoolean(properties.getProperty("server.mode", "false"));
    }

    /** The comma-separated plugin capabilities, e.g. "Geofence,Interests". */
    public String getApplicationCapabilities() {
        // Empty string when absent, never null.
        return properties.getProperty("app.capabilities", "");
    }

    public String getContextServiceAction() {
        // null when the key is absent.
        return properties.getProperty("context.service.action");
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }
}
