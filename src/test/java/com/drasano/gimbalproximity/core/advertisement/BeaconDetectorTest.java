package com.drasano.gimbalproximity.core.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.drasano.gimbalproximity.ScanHost;

import org.junit.Test;

public class BeaconDetectorTest {

    private final BeaconDetector detector = new BeaconDetector(UuidHelper.buildBeaconUuids());

    @Test
    public void onlyKnownServiceIdsAndUuidsAreDetectedAndMalformedRecordsAreUnknown() {
        // 960c4a01-244c-11e2-b299-00a0c60077ad, of the second UUID family, least significant byte first
        assertEquals(BeaconDetector.DeviceType.GIMBAL,
                detector.detect(ScanHost.record("1107ad7700c6a00099b2e2114c24014a0c960EFFBEEF" + "00".repeat(11))).getDeviceType());
        // an unknown 2-byte service id, and a UUID one digit off the first family
        assertNull(detector.detect(ScanHost.record("0303AABB1CFFBEEF" + "00".repeat(25))));
        assertNull(detector.detect(ScanHost.record("110701C0D5A5020002B7E11162AEA0563978" + "0EFFBEEF" + "00".repeat(11))));

        // a wrong type byte, manufacturer data longer than the record, an empty record, and
        // manufacturer data too short for its id
        for (String record : new String[] { "0309FDFE1CFF", "0303FDFE1CFFBEEF00", "", "0303FDFE02FF00" }) {
            DetectionResult result = detector.detect(ScanHost.record(record));
            assertEquals(BeaconDetector.DeviceType.UNKNOWN, result.getDeviceType());
            assertNull(result.getAdvertisementData());
        }
    }
}
