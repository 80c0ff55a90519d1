package com.ralrelix.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Builds the User-Agent the SDK sends: application, version and device, then the caller's part,
 * e.g. "com.example.app/1.2 (Android 15; Pixel) user-id/42".
 */
public class UserAgentBuilder {

    private final String base;

    public UserAgentBuilder(Context context) {
        String packageName = context.getPackageName();
        String version = "0";
        try {
            String name = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            if (name != null) {
                version = name;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // version stays "0"
        }
        this.base = packageName + "/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public String getUserAgent(String extra) {
        return base + " " + extra;
    }
}
