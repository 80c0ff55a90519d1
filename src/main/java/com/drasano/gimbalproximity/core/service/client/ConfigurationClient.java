/*
 * Builds one RestTemplate and runs each backend call as a REST task on it through sendAsync; the
 * caller's callback receives the task's result or error. Requests are either passed in whole or
 * assembled here from a receiver uuid and a version. The two authenticated resolve calls read the
 * auth token from ProximityPreferences at call time, so a token stored later is picked up by the
 * next call.
 */
package com.drasano.gimbalproximity.core.service.client;

import android.content.Context;

import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.app.ApplicationHolder;
import com.drasano.gimbalproximity.core.service.protocol.AuthTokenRequest;
import com.drasano.gimbalproximity.core.service.protocol.PostSightingsRequest;
import com.drasano.gimbalproximity.core.service.protocol.ProximityConfigurationVersionRequest;
import com.drasano.gimbalproximity.core.service.protocol.ProximityGetConfigurationRequest;
import com.drasano.gimbalproximity.core.service.protocol.RegisterRequest;
import com.drasano.gimbalproximity.core.service.protocol.RegisterUserRequest;
import com.drasano.gimbalproximity.core.service.protocol.ResolveTransmittersRequest;
import com.drasano.gimbalproximity.core.service.protocol.ResolveTransmittersResponse;
import com.drasano.gimbalproximity.core.service.rest.AuthTokenTask;
import com.drasano.gimbalproximity.core.service.rest.DeleteSessionDataTask;
import com.drasano.gimbalproximity.core.service.rest.GetConfigurationTask;
import com.drasano.gimbalproximity.core.service.rest.GetConfigurationVersionTask;
import com.drasano.gimbalproximity.core.service.rest.PostSightingsTask;
import com.drasano.gimbalproximity.core.service.rest.RegisterReceiverTask;
import com.drasano.gimbalproximity.core.service.rest.RegisterUserTask;
import com.drasano.gimbalproximity.core.service.rest.ResolveLookaheadTask;
import com.drasano.gimbalproximity.core.service.rest.ResolveSightingTask;
import com.drasano.gimbalproximity.core.service.rest.ResolveTransmittersTask;
import com.drasano.gimbalproximity.core.service.rest.RestTask;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.drasano.gimbalproximity.json.mapper.JsonMapperFactory;
import com.ralrelix.android.http.JsonHttpMessageConverter;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Sends each backend call through its REST task, in the background, on one RestTemplate whose only
 * converter is the project's JSON one.
 */
public class ConfigurationClient {

	private final RestTemplate restTemplate;

	/**
	 * Package-private, so callers get the shared instance through ConfigurationClientProvider.
	 */
	ConfigurationClient() {
		List<HttpMessageConverter<?>> converters = new ArrayList<HttpMessageConverter<?>>();
		converters.add(new JsonHttpMessageConverter(JsonMapperFactory.getMapper()));
		restTemplate = new RestTemplate();
		// Setting the list replaces RestTemplate's default converters, so request and response
		// bodies go only through this JSON converter and the JsonMapperFactory mapper.
		restTemplate.setMessageConverters(converters);
	}

	/**
	 * Picks the task by the request's class: register, auth token, register user or delete session
	 * data.
	 */
	public void send(Object request, ResponseCallback callback) {
		RestTask task;
		// The instanceof checks run in order. Any request matching none of the first three,
		// whatever its class, falls through to DeleteSessionDataTask, so a new request type needs
		// its own branch above the else.
		if (request instanceof RegisterRequest) {
			task = new RegisterReceiverTask();
		} else if (request instanceof AuthTokenRequest) {
			task = new AuthTokenTask();
		} else if (request instanceof RegisterUserRequest) {
			task = new RegisterUserTask();
		} else {
			task = new DeleteSessionDataTask();
		}
		// Each call gets a new task object; only the RestTemplate is shared.
		task.sendAsync(request, callback, restTemplate);
	}

	/**
	 * Builds the request from the uuid alone. The answer reaches the callback untyped, as the task
	 * gives it.
	 */
	public void getConfigurationVersion(String receiverUuid, ResponseCallback callback) {
		ProximityConfigurationVersionRequest request = new ProximityConfigurationVersionRequest();
		request.setReceiverUUID(receiverUuid);
		new GetConfigurationVersionTask().sendAsync(request, callback, restTemplate);
	}

	/**
	 * The version selects which configuration is fetched for that receiver uuid.
	 */
	public void getConfiguration(String version, String receiverUuid, ResponseCallback callback) {
		ProximityGetConfigurationRequest request = new ProximityGetConfigurationRequest();
		request.setVersion(version);
		request.setReceiverUUID(receiverUuid);
		new GetConfigurationTask().sendAsync(request, callback, restTemplate);
	}

	/**
	 * The task answers with the empty body object; the caller is told success without a value.
	 */
	public void postSightings(PostSightingsRequest request, final ResponseCallback<Void> callback) {
		// The task is given the request's receiver uuid as it stands at this moment.
		new PostSightingsTask(request.getReceiverUuid()).sendAsync(request, new ResponseCallback() {
			@Override
			public void onSuccess(Object empty) {
				callback.onSuccess(null);
			}

			@Override
			public void onError(int code, String message) {
				// Errors pass through with their code and message unchanged.
				callback.onError(code, message);
			}
		}, restTemplate);
	}

	public void resolveTransmitters(ResolveTransmittersRequest request, ResponseCallback<ResolveTransmittersResponse> callback) {
		new ResolveTransmittersTask().sendAsync(request, callback, restTemplate);
	}

	/**
	 * Same request type as resolveTransmitters, but sent by ResolveLookaheadTask with the stored
	 * auth token.
	 */
	public void resolveTransmittersAuthenticated(ResolveTransmittersRequest request, ResponseCallback<ResolveTransmittersResponse> callback) {
		new ResolveLookaheadTask(authToken()).sendAsync(request, callback, restTemplate);
	}

	public void sendSighting(ResolveTransmittersRequest request, ResponseCallback<ResolveTransmittersResponse> callback) {
		new ResolveSightingTask(authToken()).sendAsync(request, callback, restTemplate);
	}

	/**
	 * Reads a new ProximityPreferences on every call, so the token is never cached here. Needs
	 * ApplicationHolder.init to have run.
	 */
	private static String authToken() {
		Context context = ApplicationHolder.getInstance().getContext();
		return new ProximityPreferences(context).getAuthToken();
	}
}
