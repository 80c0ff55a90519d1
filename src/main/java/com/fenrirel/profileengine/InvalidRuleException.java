package com.fenrirel.profileengine;

public class InvalidRuleException extends Exception {

    public InvalidRuleException(String message) {
        super(message);
    }

    public InvalidRuleException(String message, Throwable cause) {
        super(message, cause);
    }
}
