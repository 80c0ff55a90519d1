package com.zalsavo.faar.service.rest;

import com.ralrelix.logging.Logger;
import com.zalsavo.faar.plugin.NetworkException;
import com.zalsavo.faar.service.exception.ServiceException;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

/**
 * 
 * <b>Description:</b>
 * <ul>
 * <li>This class is responsible for calling a method, up to three times if there's an exception.
 * 
 * @param <T> the return type.
 */
public abstract class RetryingRequest<T> {
	private static final Logger log = ProximityPreferences.createLogger(RetryingRequest.class.getName());
	private final long backoffMillis;

	public RetryingRequest(long backoffMillis) {
		this.backoffMillis = backoffMillis;
	}

	/**
	 * Call this method to do whatever is required.
	 * 
	 * @return the result of the call.
	 */
	protected abstract T doCall();

	/**
	 * Will attempt to do the call up to three times.
	 * 
	 * @return the result
	 */
	public final T executeWithRetry() {
		T result = null;
		// Thrown only if no call returns a value, including when doCall returns null without
		// throwing.
		RuntimeException lastException = new NetworkException("Problem with network, please try again later");
		for (int retries = 0; retries < 3; retries++) {
			try {
				result = doCall();
				break;
			} catch (RuntimeException e) {
				// ServiceException is rethrown at once with no retry.
				if (e instanceof ServiceException) {
					throw e;
				} else {
					log.debug("Received exception, retrying", e);
				}
				lastException = e;
				try {
					// Linear backoff. With 1,000 ms it sleeps 1 s, 2 s and 3 s, including after
					// the last attempt.
					Thread.sleep(backoffMillis * (retries + 1));
				} catch (InterruptedException e1) {
					// An interrupt is logged, kept on the thread and ends the retries.
					log.warn(e1.getMessage(), e1);
					Thread.currentThread().interrupt();
					break;
				}
				// keep trying if the error is not a service exception
				continue;
			}
		}
		if (null == result) {
			throw lastException;
		}
		return result;
	}

}
