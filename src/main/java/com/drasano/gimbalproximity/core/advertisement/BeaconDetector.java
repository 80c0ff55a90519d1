/*
 * Classifies a scan record as a Gimbal beacon by parsing it with AdvertisementData and matching
 * its service id. A 16-byte id must convert to one of the known UUIDs, and any other length is
 * matched on its first two bytes against GimbalConstants.knownServiceIds.
 */
package com.drasano.gimbalproximity.core.advertisement;

import com.drasano.gimbalproximity.core.error.ProximityException;

import java.util.Arrays;
import java.util.UUID;

public final class BeaconDetector {
    private UUID[] knownUuids;

    public BeaconDetector(UUID[] uuids) {
        this.knownUuids = uuids;
    }

    /**
     * There are three outcomes: a GIMBAL result with the parsed data, an UNKNOWN result with null
     * data when parsing throws, or null when the record parses but matches nothing.
     */
    public final DetectionResult detect(byte[] scanRecord) {
        DetectionResult result = null;

        try {
            DeviceType deviceType = DeviceType.UNKNOWN;
            AdvertisementData parsedAdvertisement = new AdvertisementData(scanRecord);

            boolean isGimbalDevice = false;

            // With no known UUIDs, as after the no-arg constructor, nothing matches, not even by
            // the two-byte path.
            if (this.knownUuids != null && parsedAdvertisement.getServiceId() != null) {
                byte[] advBytes = parsedAdvertisement.getServiceId();
                
                UUID advUuid = UuidHelper.bytesToUuid(advBytes);
                // bytesToUuid returns null for any length but 16, so a two-byte service id takes
                // this branch.
                if (advUuid == null) {
                    byte[][] knownIds = GimbalConstants.knownServiceIds;
                    int knownIdCount = knownIds.length;

                    for (int index = 0; index < knownIdCount; ++index) {
                        byte[] serviceIdBytes = knownIds[index];
                        if (advBytes[0] == serviceIdBytes[0] && advBytes[1] == serviceIdBytes[1]) {
                            isGimbalDevice = true;
                            break;
                        }
                    }
                } else {
                    isGimbalDevice = Arrays.asList(this.knownUuids).contains(advUuid);
                }
            }

            if (isGimbalDevice) {
                deviceType = DeviceType.GIMBAL;
            }

            switch (deviceType) {
                case GIMBAL:
                    result = new DetectionResult(deviceType, parsedAdvertisement);
                    break;
                default:
                    break;
            }
        } catch (ProximityException ex) {
            result = new DetectionResult(DeviceType.UNKNOWN, null);
        }

        return result;
    }

    public BeaconDetector() {
    }

    public static enum DeviceType {
        GIMBAL,
        UNKNOWN
    }
}
