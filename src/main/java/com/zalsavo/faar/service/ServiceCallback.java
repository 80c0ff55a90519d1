package com.zalsavo.faar.service;

/**
 * The answer of an asynchronous service call: its result, or a failure code with a message.
 */
public interface ServiceCallback<T> {

    void success(T result);

    void failure(int code, String message);
}
