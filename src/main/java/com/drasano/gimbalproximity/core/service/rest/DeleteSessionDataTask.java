/*
 * Asks the server to remove a receiver's stored session data by POSTing the request to that
 * receiver's cleanup URL and passing the parsed reply to the callback.
 */
package com.drasano.gimbalproximity.core.service.rest;

import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.service.protocol.DeleteSessionDataRequest;
import com.drasano.gimbalproximity.core.service.protocol.DeleteSessionDataResponse;

import java.util.HashMap;

import org.springframework.web.client.RestTemplate;

/**
 * REST task for removing user's historical data.
 *
 */
public final class DeleteSessionDataTask extends RestTask {

	/**
	 * Executes the task and passes the result to the callback.
	 */
	@Override
	public final void send( Object requestParams, ResponseCallback responseHandler, RestTemplate restTemplate ) {
		DeleteSessionDataRequest request = (DeleteSessionDataRequest)requestParams;
		
		// URL
		String url = cleanupUrl( request.getReceiverId(), request.getAccessToken() );
				
		// The URL is already complete, for example base +
		// api/mbr/v1/receivers/r1/cleanup?access_token=t, so the empty map supplies no URI
		// variables.
		DeleteSessionDataResponse response = restTemplate.postForObject( url, request, DeleteSessionDataResponse.class, new HashMap() );
		
		responseHandler.onSuccess( response );
	}
}
