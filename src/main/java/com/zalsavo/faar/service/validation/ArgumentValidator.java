package com.zalsavo.faar.service.validation;

/**
 * Argument checks that throw IllegalArgumentException.
 */
public final class ArgumentValidator {

    private ArgumentValidator() {
    }

    /** Throws with the message when the value is null or an empty string. */
    public static void checkArgument(Object value, String message) {
        if (value == null || (value instanceof String && ((String) value).isEmpty())) {
            throw new IllegalArgumentException(message);
        }
    }
}
