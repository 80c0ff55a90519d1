/*
 * Uploads a batch of sightings for one receiver. The receiver id fixed at construction picks the
 * URL, the request becomes the POST body with a gzip Content-Encoding header, and the empty reply
 * body is handed to the callback.
 */
package com.drasano.gimbalproximity.core.service.rest;

import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.service.protocol.EmptyResponse;
import com.drasano.gimbalproximity.core.service.protocol.PostSightingsRequest;

import java.util.HashMap;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * REST task that posts sighting list. 
 *
 */
public final class PostSightingsTask extends RestTask {
	private static String contentEncodingHeader = "Content-Encoding";
	private static String gzipEncoding = "gzip";

	/**
	 * This is the receiver the sightings belong to; the URL is built from this value, not from
	 * anything in the request.
	 */
	private String receiverId;

	/**
	 * Constructs new task.
	 * 
	 * @param receiverId - receiver id.
	 */
	public PostSightingsTask( String receiverId ) {
		this.receiverId = receiverId;
	}

	/** 
	 * This method is executing in background and work with Spring API.
	 */ 
	@Override
	public final void send( Object requestParams, ResponseCallback responseHandler, RestTemplate restTemplate ) {
		PostSightingsRequest request = (PostSightingsRequest)requestParams;

		// For receiver r1 this gives base + api/mbr/v1/receivers/r1/sightings.
		String url = receiverSightingsUrl( receiverId );
		
		HttpHeaders requestHeaders = new HttpHeaders();
		
		requestHeaders.add( contentEncodingHeader, gzipEncoding );
		
		HttpEntity<PostSightingsRequest> requestEntity = new HttpEntity<PostSightingsRequest>( request, requestHeaders );

		// exchange is used rather than postForObject so the custom headers travel with the body;
		// the empty map supplies no URI variables.
		ResponseEntity<EmptyResponse> empty = restTemplate.exchange( url,HttpMethod.POST, requestEntity, EmptyResponse.class, new HashMap<String, String>() );
		EmptyResponse response = empty.getBody();

		responseHandler.onSuccess( response );
	}
}
