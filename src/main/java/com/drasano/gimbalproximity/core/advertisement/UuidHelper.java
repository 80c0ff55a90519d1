/*
 * Builds the table of beacon UUIDs that BeaconDetector matches against. It also converts a 16-byte
 * service id into a UUID for that lookup, reading the bytes in reverse order.
 */
package com.drasano.gimbalproximity.core.advertisement;

import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

import java.util.UUID;

public class UuidHelper {
    private static Logger log;

    static {
        ProximityPreferences.createLogger(UuidHelper.class.getSimpleName());
        log = ProximityPreferences.createLogger(UuidHelper.class.getSimpleName());
    }

    public static UUID[] buildBeaconUuids() {
        // There are 5121 slots: 4096 from the first loop, 1024 from the second, and the full
        // service UUID at index 5120. If an exception stops the build, the remaining slots stay
        // null.
        UUID[] uuids = new UUID[5121];

        try {
            String prefix;
            String uuid;
            int count = 0;

            // Build all UUIDs with form 773956a0-ae62-11e1-b702-0002a5d5cXYZ
            prefix = GimbalConstants.baseUuidPrefix;
            for (int i = 0; i <= 4095; i++) {
                uuid = prefix + String.format("%03x", i);
                uuids[count++] = UUID.fromString(uuid);
            }

            // Build all UUIDs with form 960c4XYZ-244c-11e2-b299-00a0c60077ad
            prefix = GimbalConstants.uuidPrefix;
            for (int i = 0; i <= 1023; i++) {
                // Adding 2048 gives hex 800 to bff, so i=0 yields
                // 960c4800-244c-11e2-b299-00a0c60077ad.
                uuid = prefix + String.format("%03x", i + 2048);
                uuid += GimbalConstants.uuidSuffix;

                // the unscrambled value is not used; the UUID is built from the string as composed
                unscrambleString(uuid);
                uuids[count++] = UUID.fromString(uuid);
            }

            // Add the full service UUID
            uuids[count] = UUID.fromString(GimbalConstants.fullServiceUuid);
        } catch (Exception e) {
            log.debug("Got exception while creating UUIDs", e);
        }
        return uuids;
    }

    /**
     * Reverses the bytes, then swaps each even-indexed byte with the one after it. When the even
     * byte is a dash, it steps one place and swaps the next pair instead.
     */
    public static String unscrambleString(String scrambledString) {
        byte[] bytes = scrambledString.getBytes();

        for (int i=0, j=bytes.length-1; i<j; i++, j--) {
            byte tmp = bytes[i];
            bytes[i] = bytes[j];
            bytes[j] = tmp;
        }
        for (int i=0; i<bytes.length; i+=2) {
            byte tmp = bytes[i];
            if (tmp != '-') {
                bytes[i] = bytes[i + 1];
                bytes[i + 1] = tmp;
            } else {
                i++;
                bytes[i] = bytes[i];
                tmp = bytes[i];
                bytes[i] = bytes[i + 1];
                bytes[i + 1] = tmp;
            }
        }
        return new String(bytes);
    }

    public static UUID bytesToUuid(byte[] bytes) {
        UUID uuid = null;

        // Null or any length other than 16 yields null, which sends BeaconDetector to its two-byte
        // match.
        if (bytes != null && bytes.length == 16) {
            // bytes[15] becomes the first two hex digits, and %02x prints a negative byte as its
            // unsigned value, so -3 becomes fd.
            String s = String.format("%02x%02x%02x%02x-%02x%02x-%02x%02x-%02x%02x-%02x%02x%02x%02x%02x%02x",
                    bytes[15], bytes[14], bytes[13], bytes[12],
                    bytes[11], bytes[10], bytes[9], bytes[8],
                    bytes[7], bytes[6], bytes[5], bytes[4],
                    bytes[3], bytes[2], bytes[1], bytes[0]);


            uuid = UUID.fromString(s);
        }
        return uuid;
    }
}
