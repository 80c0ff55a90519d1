package com.drasano.gimbalproximity.core.service.rest;

import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.service.protocol.AuthTokenRequest;
import com.drasano.gimbalproximity.core.service.protocol.AuthTokenResponse;

import org.springframework.web.client.RestTemplate;

/**
 * REST task that requests OAuth access token.
 */
public final class AuthTokenTask extends RestTask {

	/**
	 * Executes the task and passes the result to the listener.
	 */
	@Override
	public final void send( Object requestParams, ResponseCallback responseHandler, RestTemplate restTemplate ) {
		AuthTokenRequest request = (AuthTokenRequest)requestParams;
		// Posts to oauth/token, directly under the base URL. There is no auth token check because
		// this request is the one that obtains a token.
		AuthTokenResponse response = restTemplate.postForObject( oauthUrl("token"), request, AuthTokenResponse.class );
		
		responseHandler.onSuccess( response );
	}
}
