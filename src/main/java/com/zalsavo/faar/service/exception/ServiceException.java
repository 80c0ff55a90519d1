/*
 * Unchecked failure that carries a numeric code along with its message; the code cannot change
 * after construction.
 */
package com.zalsavo.faar.service.exception;

public class ServiceException extends RuntimeException {

    private final int code;

    public ServiceException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
