package com.zalsavo.faar.service.location.sensors.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorrizo.usercontext.core.ContextHolder;
import com.dorrizo.usercontext.core.ServiceComponents;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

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

    @Test
    public void theSensorFactoriesUseThePluginManagerOfTheRunningCore() {
        AtomicInteger asked = new AtomicInteger();
        ContextHolder.components = (ServiceComponents) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ServiceComponents.class }, (proxy, method, args) -> {
                    if (method.getName().equals("getSdkController")) {
                        asked.incrementAndGet();
                    }
                    return null;
                });
        try {
            assertNotNull(SampleGate.createUserContext(null));
            assertNotNull(SampleGate.createUsageCollector(null));
            assertEquals(2, asked.get());
        } finally {
            ContextHolder.components = null;
        }
    }
}
