package com.zalsavo.faar.service.location.handler;

import com.zalsavo.faar.service.location.config.AttemptPolicy;
import com.zalsavo.faar.service.location.sensors.impl.WifiScanner;

/**
 * Network fixes come from Wi-Fi: with access points in sight the network gets four attempts
 * before GPS joins, otherwise one.
 */
public class WifiScanHandler implements AttemptPolicy {

    private final WifiScanner scanner;

    public WifiScanHandler(WifiScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final int getMaxAttempts() {
        return scanner.getHotspots().isEmpty() ? 1 : 4;
    }
}
