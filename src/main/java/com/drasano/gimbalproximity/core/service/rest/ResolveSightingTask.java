/*
 * Resolves a single sighting's payload, with no lookahead window. It runs only after
 * AuthorizedTask has found a non-empty token, and it returns the response tagged with the original
 * sighting.
 */
package com.drasano.gimbalproximity.core.service.rest;

import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.service.protocol.ResolveTransmittersRequest;
import com.drasano.gimbalproximity.core.service.protocol.ResolveTransmittersResponse;

import org.springframework.web.client.RestTemplate;

/**
 * REST task that resolves a sighting.
 */
public final class ResolveSightingTask extends AuthorizedTask {

	public ResolveSightingTask(String authToken) {
		super( authToken );
	}

	@Override
	public final void sendRequest( Object requestParams, ResponseCallback responseHandler, RestTemplate restTemplate ) {
		ResolveTransmittersRequest request = (ResolveTransmittersRequest)requestParams;

		// For payload P, token t and service id S this builds base +
		// api/mbr/v1/transmitters/resolve/P?access_token=t&service_id=S.
		String url = sightingResolveUrl( request.getSighting(), authToken );
		ResolveTransmittersResponse response = restTemplate.getForObject( url, ResolveTransmittersResponse.class );

		// Lets the callback tell which sighting was resolved. A null body throws here instead and
		// reaches onError through sendAsync.
		response.setSighting( request.getSighting() );
		
		responseHandler.onSuccess( response );
	}
}
