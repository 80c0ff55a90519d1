/*
 * Unchecked error carrying an integer code and a message. The message is also passed to
 * RuntimeException, so getMessage and getErrorMessage agree.
 */
package com.drasano.gimbalproximity.core.error;

public class ProximityAppException extends RuntimeException {

    private final int errorCode;
    private final String errorMessage;

    public ProximityAppException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
