/*
 * Asks the server for a receiver's current configuration version with a GET to
 * receivers/{uuid}/configuration, the path without a version segment, and returns the body through
 * the callback.
 */
package com.drasano.gimbalproximity.core.service.rest;

import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.service.protocol.ProximityConfigurationVersionRequest;
import com.drasano.gimbalproximity.core.service.protocol.ProximityGetConfiguratonVersionResponse;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * 
 * REST task for getting configuration version.
 */
public final class GetConfigurationVersionTask extends RestTask {

	/**
	 * Executes the task and passes the result to the callback.
	 */
	@Override
	public final void send( Object requestParams, ResponseCallback responseHandler, RestTemplate restTemplate ) {
		ProximityConfigurationVersionRequest request = (ProximityConfigurationVersionRequest)requestParams;

		// URL
		String url = configurationUrl( request.getReceiverUUID() );

		// Response
		ResponseEntity<ProximityGetConfiguratonVersionResponse> responseEntity = restTemplate.getForEntity( url, ProximityGetConfiguratonVersionResponse.class );
		ProximityGetConfiguratonVersionResponse response = responseEntity.getBody();
		// Copies the receiver UUID from the request onto the response so the callback knows which
		// receiver the version belongs to. A null body throws here, which sendAsync turns into an
		// onError call.
		response.setReceiverUUID( request.getReceiverUUID() );

		responseHandler.onSuccess( response );
	}
}
