/*
 * Registers a new receiver by POSTing the request to the receivers collection URL and passing the
 * server's reply to the callback; this URL carries no receiver id or token.
 */
package com.drasano.gimbalproximity.core.service.rest;

import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.service.protocol.RegisterRequest;
import com.drasano.gimbalproximity.core.service.protocol.RegisterResponse;

import java.util.HashMap;

import org.springframework.web.client.RestTemplate;

/**
 * REST task for registering data receiver.
 */
public final class RegisterReceiverTask extends RestTask {

	/**
	 * Executes the task and passes results to response callback handler.
	 */
	@Override
	public final void send( Object requestParams, ResponseCallback responseHandler, RestTemplate restTemplate ) {
		RegisterRequest request = (RegisterRequest)requestParams;

		// Resolves to base + api/mbr/v1/receivers, where base falls back to a default when the
		// configured URL is blank or starts with $.
		String receiversUrl = buildUrl( "receivers" );

		RegisterResponse response = restTemplate.postForObject( receiversUrl, request, RegisterResponse.class, new HashMap() );
		
		responseHandler.onSuccess( response );
	}
}
