package com.zalsavo.faar.service.exception;

/**
 * Thrown when a call needs the current user and there is none.
 */
public class NoUserException extends RuntimeException {

    public NoUserException() {
        super("No current user");
    }
}
