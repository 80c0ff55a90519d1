/*
 * Unchecked exception built from a message or a wrapped cause alone.
 */
package com.zalsavo.faar.plugin;

public class NetworkException extends RuntimeException {

    public NetworkException(String message) {
        super(message);
    }

    public NetworkException(Throwable cause) {
        super(cause);
    }
}
