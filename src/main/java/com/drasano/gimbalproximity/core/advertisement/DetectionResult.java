/*
 * Read-only pair returned by BeaconDetector; advertisementData is null when parsing failed and the
 * type is UNKNOWN.
 */
package com.drasano.gimbalproximity.core.advertisement;

public final class DetectionResult {
    private BeaconDetector.DeviceType deviceType;
    private AdvertisementData advertisementData;

    public DetectionResult(BeaconDetector.DeviceType deviceType, AdvertisementData advertisementData) {
        this.deviceType = deviceType;
        this.advertisementData = advertisementData;
    }

    public final BeaconDetector.DeviceType getDeviceType() {
        return this.deviceType;
    }

    public final AdvertisementData getAdvertisementData() {
        return this.advertisementData;
    }
}
