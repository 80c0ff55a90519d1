/*
 * Each constant fixes its code and message when declared, and the getters return them unchanged.
 * For example, NOT_REGISTERED_ERROR yields 10002 and "No user is registered".
 */
package com.dorrizo.usercontext.protocol;

/**
 * Errors the context connector reports through its callbacks.
 */
public enum ContextConnectorError {

    NOT_REGISTERED_ERROR(10002, "No user is registered");

    private final int errorCode;
    private final String errorMessage;

    ContextConnectorError(int errorCode, String errorMessage) {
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
