/*
 * Fetches one specific configuration version for a receiver with a GET to
 * receivers/{uuid}/configuration/{version}, then hands the body to the callback after tagging it
 * with the requested version.
 */
package com.drasano.gimbalproximity.core.service.rest;

import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.service.protocol.ProximityGetConfigurationRequest;
import com.drasano.gimbalproximity.core.service.protocol.ProximityGetConfigurationResponse;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * 
 * REST task for getting Proximity configuration data.
 *
 */
public final class GetConfigurationTask extends RestTask {

	/**
	 * Executes the task and passes the result to the callback.
	 */
	@Override
	public final void send( Object requestParams, ResponseCallback responseHandler, RestTemplate restTemplate ) {
		ProximityGetConfigurationRequest request = (ProximityGetConfigurationRequest)requestParams;

		// URL
		String url = configurationVersionUrl( request.getReceiverUUID(), request.getVersion() );

		// Response
		ResponseEntity<ProximityGetConfigurationResponse> responseEntity = restTemplate.getForEntity( url, ProximityGetConfigurationResponse.class );
		ProximityGetConfigurationResponse response = responseEntity.getBody();
		// Stamps the requested version onto the response so the callback knows which version it
		// got. A null body throws here, and under sendAsync that exception becomes an onError call
		// with the unknown-type code.
		response.setVersion( request.getVersion() );
		
		responseHandler.onSuccess( response );
	}
}
