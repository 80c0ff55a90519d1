/*
 * Gates REST tasks behind an auth token: the final send checks the token given at construction,
 * then either reports PROXIMITY_REQUIRES_AUTHORIZATION through the callback or hands the same
 * arguments to the subclass's sendRequest.
 */
package com.drasano.gimbalproximity.core.service.rest;

import com.drasano.gimbalproximity.ProximityErrorCode;
import com.drasano.gimbalproximity.ResponseCallback;

import org.springframework.web.client.RestTemplate;

/**
 * Base REST task that requires auth token.
 *
 */
public abstract class AuthorizedTask<T,V> extends RestTask<T,V> {

	protected String authToken;

	public AuthorizedTask(String authToken) {
		this.authToken = authToken;
	}

	@Override
	public final void send( T requestParams, ResponseCallback<V> responseHandler, RestTemplate restTemplate ) {

		// Only null and zero-length tokens are rejected here; a token of just spaces still reaches
		// sendRequest.
		if ( authToken == null || authToken.length() == 0 ) {
			responseHandler.onError( ProximityErrorCode.PROXIMITY_REQUIRES_AUTHORIZATION.getCode(), "AuthToken can not be null or empty" );
		} else {
			sendRequest( requestParams, responseHandler, restTemplate );
		}
	}

	/**
	 * Method is called when check for auth token was passed
     */
	public abstract void sendRequest( T requestParams, ResponseCallback<V> responseHandler, RestTemplate restTemplate );
}
