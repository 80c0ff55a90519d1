package com.drasano.gimbalproximity.core.service.rest;

import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.app.ApplicationHolder;
import com.drasano.gimbalproximity.core.service.protocol.RegisterUserRequest;
import com.drasano.gimbalproximity.core.service.protocol.RegisterUserResponse;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

import java.util.HashMap;

import org.springframework.web.client.RestTemplate;

/**
 * REST task for registering user.
 *
 */
public final class RegisterUserTask extends RestTask {

	/**
	 * This method is executing in background and work with http API.
	 */
	@Override
	public final void send( Object requestParams, ResponseCallback responseHandler, RestTemplate restTemplate ) {
		RegisterUserRequest request = (RegisterUserRequest)requestParams;
		
		// The receiver UUID and auth token come from stored preferences, not from the request.
		// This needs the context ApplicationHolder holds.
		ProximityPreferences prefs = new ProximityPreferences( ApplicationHolder.getInstance().getContext() );

		// URL
		String url = receiverUsersUrl( prefs.getUuid(), prefs.getAuthToken() );
				
		// The token is not checked for emptiness here, unlike in AuthorizedTask.
		RegisterUserResponse response = restTemplate.postForObject( url, request, RegisterUserResponse.class, new HashMap() );
		
		responseHandler.onSuccess( response );
	}
}
