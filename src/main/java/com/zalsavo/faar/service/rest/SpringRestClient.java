/*
 * Sends GET, POST, PUT and DELETE requests through a RestTemplate and returns the decoded response
 * body. Every public method passes its headers through addDefaultHeaders, wraps them with any body
 * in an HttpEntity and calls exchange, which runs the request.
 */
package com.zalsavo.faar.service.rest;

import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.zalsavo.faar.service.rest.privateapi.RestClient;
import com.zalsavo.faar.service.rest.privateapi.UserAgentBuilder;
import com.zalsavo.gojira.crypto.JsonFormatter;

import java.util.TimeZone;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * 
 * <b>Description:</b>
 * <ul>
 * <li>A RestTemplate wrapper that adds the client's default headers to every
 * request.
 */
public class SpringRestClient implements RestClient {

	private static final Logger log = ProximityPreferences.createLogger(SpringRestClient.class.getName());
	
	private final RestTemplate restTemplate;

	private final UserAgentBuilder userAgentBuilder;


	public SpringRestClient(RestTemplate restTemplate, UserAgentBuilder userAgentBuilder) {
		this.restTemplate = restTemplate;
		this.userAgentBuilder = userAgentBuilder;
	}

	@Override
	public final <T> T get(String url, Class<T> returnType) {
		// The one-argument get sends only the default headers.
		return get(url, returnType, new HttpHeaders());
	}

	@Override
	public final <T> T get(String url, Class<T> returnType,  HttpHeaders headers) {
		return exchange(url, returnType, new HttpEntity<>(addDefaultHeaders(headers)), HttpMethod.GET);
	}

	@Override
	public final <T> T post(String url, Object body, Class<T> returnType) {
		return exchange(url, returnType, new HttpEntity<>(body, addDefaultHeaders(new HttpHeaders())), HttpMethod.POST);
	}

	@Override
	public final void put(String url, Object body) {
		// PUT and DELETE pass a null response type and drop the body that exchange returns.
		exchange(url, null, new HttpEntity<>(body, addDefaultHeaders(new HttpHeaders())), HttpMethod.PUT);
	}

	@Override
	public final void delete(String url) {
		exchange(url, null, new HttpEntity<>(addDefaultHeaders(new HttpHeaders())), HttpMethod.DELETE);
	}
	
	private <T> T exchange(String url, Class<T> returnType, HttpEntity<?> requestEntity, HttpMethod httpMethod) {
		
		if(log.isDebugEnabled())
		{
			String requestUrlMsg = "Request URL:" + httpMethod.name() + " - " + url;
			String requestBodyMsg = "Request BODY:" + requestEntity.getBody();
			String requestHeaderMsg = "Request HEADERS:" + requestEntity.getHeaders();
		}
		// Whatever the RestTemplate throws reaches the caller unchanged; nothing is caught here.
		ResponseEntity<T> httpResponse = restTemplate.exchange(url, httpMethod, requestEntity, returnType);
		// The body is null when the response has none, as for PUT and DELETE with no response
		// type.
		T returnEntity = httpResponse.getBody();
		if(log.isDebugEnabled())
		{
			String responseMsg = httpMethod.name() + " RESULT - " + httpResponse.getStatusCode() + "  " + url + "\n" + JsonFormatter.toJsonString(returnEntity);
		}
		return returnEntity;
	}

	private HttpHeaders addDefaultHeaders(HttpHeaders headers) {
		// A null headers argument gets a fresh object, so the defaults are still sent.
		if (headers == null) {
			headers = new HttpHeaders();
		}
		// set replaces, so each default header is sent once, also when the caller reuses its
		// header object, which is modified.
		headers.set("X-Client-Timezone", TimeZone.getDefault().getID());
		headers.set("X-Client-Platform", "android");
		// The User-Agent is taken from the builder on each request, not cached here.
		headers.set("User-Agent", userAgentBuilder.getUserAgent());
		return headers;
	}
}
