package com.qualcomm.common.util;

import com.zalsavo.faar.service.ServiceCallback;

/**
 * Common failures reported through service callbacks.
 */
public final class CallbackErrors {

    private static final int CLIENT_ONLY_UNSUPPORTED = 10003;

    private CallbackErrors() {
    }

    /** Fails the callback: the call needs the server and this setup is client-only. */
    public static void reportClientOnlyUnsupported(ServiceCallback<?> callback) {
        callback.failure(CLIENT_ONLY_UNSUPPORTED, "Not supported in client-only mode");
    }
}
