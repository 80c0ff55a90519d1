/*
 * Passes a device whose API level is at least KitKat Watch, or, failing that, whose release string
 * is at least 4.4.3, and throws AndroidVersionNotSupportedException when both checks fail. The
 * release comparison runs only when the API level is too low.
 */
package com.drasano.gimbalproximity.core.requirements;

import android.os.Build;

import com.drasano.gimbalproximity.core.exceptions.AndroidVersionNotSupportedException;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

public class AndroidVersionValidator {

    private static final int supportedApiLevel = Build.VERSION_CODES.KITKAT_WATCH;
    private static final String supportedVersionRelease = "4.4.3";

    private static final com.ralrelix.logging.Logger log = ProximityPreferences.createLogger(AndroidVersionValidator.class.getSimpleName());

    public static boolean validate() {

        boolean apiVersionOk = Build.VERSION.SDK_INT >= supportedApiLevel;

        log.debug("Validating Actual API Level [{}] against Required API Level [{}]", Build.VERSION.SDK_INT, supportedApiLevel);
        log.debug("Validating Actual Version Release [{}] against Required Version Release [{}]", Build.VERSION.RELEASE, supportedVersionRelease);


        // Both checks must fail to throw; returning true means at least one passed.
        if (!apiVersionOk && !isVersionSupported(supportedVersionRelease, Build.VERSION.RELEASE)) {
            log.debug("Invalid API Level [{}] and/or Version Release [{}]", Build.VERSION.SDK_INT, Build.VERSION.RELEASE);
            throw new AndroidVersionNotSupportedException();
        }

        return true;
    }

    /**
     * Compares dotted numeric parts from the left, returning true when actual is equal to or newer
     * than expected. Against expected 4.4.3: 4.4.4 stops at index 2, 3 compares below 4, result
     * -1, true; 4.4 matches both parts, expected is longer, signum(3-2) is 1, false; 5.0 gives -1
     * at index 0, true. A non-numeric part makes Integer.valueOf throw and the method return
     * false.
     */
    private static boolean isVersionSupported(String expectedVersion, String actualVersion) {

        try {
            String[] expectedNum = expectedVersion.split("\\.");
            String[] actualNum = actualVersion.split("\\.");

            int i = 0;
            while (i < expectedNum.length && i < actualNum.length
                    && expectedNum[i].equals(actualNum[i])) {
                i++;
            }

            Integer result =
                    (i < expectedNum.length && i < actualNum.length) ? Integer.valueOf(Integer.signum(Integer.valueOf(expectedNum[i]).compareTo(
                            Integer.valueOf(actualNum[i])))) : Integer.valueOf(Integer
                            .signum(expectedNum.length - actualNum.length));
            return result <= 0;

        } catch (Exception e) {
            log.debug("Received invalid Android release version: [{}]", actualVersion);
            return false;
        }
    }
}
