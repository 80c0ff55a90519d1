package com.zalsavo.faar.job;

import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.exception.ServiceException;

import java.util.concurrent.CountDownLatch;

/**
 * Lets a job wait for an asynchronous call to answer.
 */
public class BlockingCallback<T> implements ServiceCallback<T> {

    private final CountDownLatch answered = new CountDownLatch(1);
    private volatile ServiceException failure;

    @Override
    public void success(T result) {
        answered.countDown();
    }

    @Override
    public void failure(int code, String message) {
        failure = new ServiceException(code, message);
        answered.countDown();
    }

    /**
     * Waits for the answer. A failure is thrown as ServiceException, so the job counts as failed
     * and is retried.
     */
    public void await() throws InterruptedException {
        answered.await();
        if (failure != null) {
            throw failure;
        }
    }
}
