package com.zalsavo.faar.protocol;

/**
 * The error body of a failed backend call.
 */
public class ErrorResponse {

    private int statusCode;
    private String errorMessage;

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
