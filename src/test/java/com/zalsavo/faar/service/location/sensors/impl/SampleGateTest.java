/*
 * Checks SampleGate's pass rate: of 20000 shouldSample calls on a gate built with byte 0, between
 * 700 and 1300 must pass, around the 1000 that five percent gives.
 */
package com.zalsavo.faar.service.location.sensors.impl;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SampleGateTest {

    @Test
    public void theGateLetsAboutFivePercentThrough() {
        SampleGate gate = new SampleGate((byte) 0);
        int passed = 0;
        for (int i = 0; i < 20000; i++) {
            if (gate.shouldSample()) {
                passed++;
            }
        }
        assertTrue(passed > 700 && passed < 1300);
    }
}
