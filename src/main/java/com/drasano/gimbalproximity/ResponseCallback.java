package com.drasano.gimbalproximity;

/**
 * The answer of an asynchronous call: its result, or an error code with a message.
 */
public interface ResponseCallback<T> {

    void onSuccess(T result);

    void onError(int code, String message);
}
