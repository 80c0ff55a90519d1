/*
 * Checks RetryingRequest's retry rule with a subclass whose doCall counts attempts and delegates
 * to a supplier. Other exceptions are tried three times in all; a ServiceException is tried only
 * once.
 */
package com.zalsavo.faar.service.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.zalsavo.faar.service.exception.ServiceException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RetryingRequestTest {

    @Test
    public void retriesOtherFailuresUpToThreeTimesButNotServiceErrors() {
        AtomicInteger calls = new AtomicInteger();
        // Calls one and two throw, and the third sees a count of 3 and returns, so the result is
        // ok after three attempts.
        assertEquals("ok", request(calls, () -> {
            if (calls.get() < 3) {
                throw new IllegalStateException("network down");
            }
            return "ok";
        }).executeWithRetry());
        assertEquals(3, calls.get());

        calls.set(0);
        // A call that always fails stops after the third attempt, and an IllegalStateException
        // reaches the caller.
        assertThrows(IllegalStateException.class, request(calls, () -> {
            throw new IllegalStateException("network down");
        })::executeWithRetry);
        assertEquals(3, calls.get());

        calls.set(0);
        assertThrows(ServiceException.class, request(calls, () -> {
            throw new ServiceException(10000, "bad request");
        })::executeWithRetry);
        assertEquals(1, calls.get());
    }

    private static RetryingRequest<String> request(AtomicInteger calls, java.util.function.Supplier<String> call) {
        return new RetryingRequest<String>(1) {
            @Override
            protected String doCall() {
                // Counting before delegating means attempts that throw are counted too.
                calls.incrementAndGet();
                return call.get();
            }
        };
    }
}
