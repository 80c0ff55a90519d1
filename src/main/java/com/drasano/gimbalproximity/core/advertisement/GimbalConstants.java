/*
 * Identifier strings and bytes used to recognize Gimbal advertisements.
 */
package com.drasano.gimbalproximity.core.advertisement;

public final class GimbalConstants {

    public static String manufacturerCode = "0xBEEF";

    /**
     * This prefix is 33 characters; UuidHelper appends three hex digits to make a 36-character
     * UUID.
     */
    public static String baseUuidPrefix = "773956a0-ae62-11e1-b702-0002a5d5c";

    public static String fullServiceUuid = "960c4f80-244c-11e2-b299-00a0c60077ad";

    public static String uuidPrefix = "960c4";
    public static String uuidSuffix = "-244c-11e2-b299-00a0c60077ad";

    public static String serviceIdHex = "FEFD";

    private static byte[] serviceIdBytes = new byte[]{-3, -2};
    /**
     * BeaconDetector compares only the first two bytes of each entry.
     */
    public static byte[][] knownServiceIds = new byte[][]{serviceIdBytes};
}
