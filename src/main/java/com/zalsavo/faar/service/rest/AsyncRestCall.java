/*
 * Runs a subclass's blocking exchange on a new named thread per call and reports the outcome to a
 * ServiceCallback on that thread. executeAsync is the only caller of exchange in this class.
 */
package com.zalsavo.faar.service.rest;

import com.ralrelix.logging.Logger;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.exception.ServiceException;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

import org.springframework.http.HttpHeaders;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Background processing abstractions. 
 */
public abstract class AsyncRestCall<T>
{
    private static final Logger log;

    static {
        log = ProximityPreferences.createLogger(AsyncRestCall.class.getName());
    }

    /**
     * Blocking call. Returns on completion.
     */
    protected abstract T exchange(String apiPath, HttpHeaders headers, Object paramObject,
            Class<T> paramClass);

    /**
     * Regard this as similar to AsyncTask on a different thread.
     */
    protected final void executeAsync(final String apiPath, final Object obj, 
            final Class<T> clazz, final ServiceCallback<T> callback)
    {
        try {
            // The counter only names threads, for example the third call's thread is BkgdRest-3.
            ++threadCounter;
            new Thread(new Runnable(){
                // Headers stay null, so exchange always receives null headers here.
                private HttpHeaders headers = null;

                public final void run() {
                    try {
                        try {
                            T t = exchange(apiPath, headers, obj, clazz);
                            // A Throwable thrown by success lands in the catch clauses below, so
                            // the same call can also reach failure.
                            callback.success(t);
                        } catch (ServiceException ex) {
                            log.warn(ex.getMessage(), ex);
                            // Failure codes: a ServiceException's own code, an
                            // HttpClientErrorException's HTTP status, and 10001 for anything else.
                            callback.failure(ex.getCode(), ex.getMessage()); 
                        } catch (HttpClientErrorException clientErr) {
                            log.warn(clientErr.getMessage(), clientErr);
                            callback.failure(clientErr.getStatusCode().value(), clientErr.getMessage()); 
                        } catch (Throwable t) {
                            log.warn(t.getMessage(), t);
                            callback.failure(10001, t.getMessage()); 
                        }
                    } catch (Throwable callbackErr) {
                        // a failing failure callback must not escape the worker thread
                        log.warn(callbackErr.getMessage(), callbackErr);
                    }
                }
            }, "BkgdRest-" + threadCounter).start();
            return;
        }
        catch (Throwable throwable) {
            // Reached if the thread can't be created or started; failure then runs on the caller's
            // thread.
            log.warn(throwable.getMessage(), throwable);
            callback.failure(10001, throwable.getMessage());
            return;
        }
    }

    private static int threadCounter = 0;

}
