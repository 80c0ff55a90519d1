/*
 * Compares the installed versionCode with the one last saved in FaarPreferences. hasVersionChanged
 * keeps returning true until storeVersion saves the current code, so the check must come before
 * the store to see a change.
 */
package com.zalsavo.faar.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.zalsavo.faar.service.util.FaarPreferences;

public class VersionChecker {
    private Context context;
    private FaarPreferences preferences;

    static {
        ProximityPreferences.createLogger(VersionChecker.class.getName());
    }

    public VersionChecker(Context context, FaarPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    public final boolean hasVersionChanged() {
        int oldVersion = preferences.getApplicationVersion();
        int newVersion = getVersionCode();

        // Any difference counts, including a downgrade or a failed lookup that returned 0.
        if (oldVersion != newVersion) {
            return true;
        }

        return false;
    }

    public final void storeVersion() {
        int newVersion = getVersionCode();
        preferences.setApplicationVersion(newVersion);
    }

    /**
     * Looks up this package's own PackageInfo with no flags. If the name is not found it returns
     * 0, which then differs from any stored nonzero value.
     */
    private int getVersionCode() {
        int versionCode = 0;

        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            // version code stays 0
        }

        return versionCode;
    }
}
