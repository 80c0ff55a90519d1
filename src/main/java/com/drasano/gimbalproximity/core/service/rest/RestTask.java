package com.drasano.gimbalproximity.core.service.rest;

import com.drasano.gimbalproximity.ProximityErrorCode;
import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.config.ProximityConfig;
import com.drasano.gimbalproximity.core.executor.ProximityExecutor;
import com.drasano.gimbalproximity.core.service.protocol.ServerError;
import com.drasano.gimbalproximity.core.service.protocol.parser.ServerErrorParser;
import com.drasano.gimbalproximity.core.sighting.Sighting;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

import org.springframework.util.StringUtils;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Base abstract class for background tasks that works with server REST API. 
 *
 *
 */
public abstract class RestTask<T,V> {

	// Logger
	static {
		ProximityPreferences.createLogger( RestTask.class.getSimpleName() );
	}
	
	/** 
	 * Executes the task and passes the result to the callback.
	 */ 
	public abstract void send( T requestParams, ResponseCallback<V> responseHandler, RestTemplate restTemplate );

	/**
	 * Executes the REST task in a background thread.
	 */
	public final void sendAsync( final T requestParams, final ResponseCallback<V> responseHandler, final RestTemplate restTemplate ) {
		// Create & run request through executor
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				// Runs on the ProximityExecutor thread. Any exception from send is reported
				// through onError, including a failed cast of requestParams or one thrown by
				// onSuccess.
				try {
					send( requestParams, responseHandler, restTemplate );										
				} catch ( Exception e ) {

					int errorCode = ProximityErrorCode.PROXIMITY_UNKNOWN_TYPE.getCode();
					String description = "Error is:" + e.getMessage();
					// A client error carries a server error body. Its code and reason replace the
					// generic unknown-type code and the exception message.
					if ( e instanceof HttpClientErrorException ) {
						HttpClientErrorException httpError = (HttpClientErrorException)e;
						ServerError serverError = new ServerErrorParser().parse( httpError.getResponseBodyAsString() );
						errorCode = serverError.getCode();
						description = serverError.getReason();
					}
					responseHandler.onError( errorCode, description );
				}
			}
		};
		
		ProximityExecutor.getInstance().execute( runnable );
	}

	
	// Help methods
	
	/**
	 * Returns base REST URL
	 */
	protected static String buildUrl( String path ) {
		return String.format( "%s%s%s", baseUrl(), "api/mbr/v1/", path );
	}

	private static String baseUrl() {

		// Get base URL to server
		String baseUrl = ProximityConfig.getInstance().getBaseUrl();
		// A base URL that is null, blank or starts with "$" falls back to the built-in default.
		if ( !StringUtils.hasText( baseUrl ) || baseUrl.startsWith( "$" ) ) {
			baseUrl = "https://api.proximity.example/";
		}

		return baseUrl;
	}
	
	/**
	 * Returns receiver's sightings REST URL.
	 * 
	 * GEN - api/mbr/v1/receivers/{receiverUuid}/sightings
	 */
	protected static String receiverSightingsUrl( String receiverId ) {
		return buildUrl( String.format( "%s%s%s", "receivers/", receiverId, "/sightings" ) );
	}

	/**
	 * Returns receiver's OAuth REST URL.
	 * 
	 * GEN - oauth/{oauthMethod}
	 */
	public static String oauthUrl( String method ) {
		return String.format( "%s%s%s", baseUrl(), "oauth/", method );
	}

	/**
	 * Returns receiver's users REST URL.
	 * 
	 * GEN - api/mbr/v1/receivers/{receiverId}/users?access_token={accessToken}
	 */
	protected static String receiverUsersUrl( String receiverId, String accessToken ) {
		return appendTokenUrl( String.format( "%s%s%s", "receivers/", receiverId, "/users" ), accessToken );
	}


// Transmitter Resolution

	/**
	 * Returns Transmitter resolution REST URL.
	 *
	 * GEN - api/mbr/v1/transmitters/resolve/{payload}/receiver/{receiverUuid}
	 */
	public static String transmitterResolveUrl( String payload, String receiverUuid ) {
		return buildUrl( String.format( "%s%s%s%s", "transmitters/resolve/", payload, "/receiver/", receiverUuid ) );
	}

	/**
	 * Returns gen4 Transmitter resolution REST URL, using payload characters 2 to 34.
	 *
	 * GEN - api/mbr/v1/transmitters/resolve/gen4/{payload}/receiver/{receiverUuid}
	 */
	public static String gen4ResolveUrl( String payload, String receiverUuid ) {
		// Takes the 32 characters at indexes 2 through 33. A payload shorter than 34 characters
		// throws StringIndexOutOfBoundsException.
		String payloadHexString = payload.substring( 2, 34 );
		return buildUrl( String.format( "%s%s%s%s", "transmitters/resolve/gen4/", payloadHexString, "/receiver/", receiverUuid ) );
	}

// Lookahead Resolution
	
	/**
	 * Lookahead size sent in the resolution URL.
	 */
	private static final String GIMBAL_LOOKAHEAD_SIZE = "24";

	/**
	 * Returns lookahead sighting resolution REST URL.
	 * 
	 * GEN - api/mbr/v1/transmitters/resolve/{payload}/lookahead/{size}
	 */
	public static String lookaheadResolveUrl( Sighting sighting, String accessToken ) {
		 String transmitterUrl = appendAccessToken( buildUrl( String.format( "%s%s%s%s", "transmitters/resolve/", sighting.getPayload(), "/lookahead/", GIMBAL_LOOKAHEAD_SIZE ) ), accessToken );
		 // Uses "&" because appendAccessToken has already opened the query string. Example:
		 // payload "AB", token "t" and service id "S" give
		 // ".../transmitters/resolve/AB/lookahead/24?access_token=t&service_id=S".
		 return String.format( "%s%s%s", transmitterUrl, "&service_id=", sighting.getServiceId() );
	}

	/**
	 * Method append query parameters to current URL
	 */
	private static String appendTokenUrl( String baseUrl, String accessToken ) {
		// Calls buildUrl itself, so callers pass a relative path. The token is not checked; an
		// empty one yields "?access_token=".
		return buildUrl( baseUrl ) + "?access_token=" + accessToken;
	}


//Sighting Resolution	

	/**
	 * Returns sensor sighting resolution REST URL.
	 * GEN - api/mbr/v1/transmitters/resolve/{payload}
	 */
	public static String sightingResolveUrl( Sighting sighting, String accessToken ) {
		 String transmitterUrl = appendAccessToken( buildUrl( String.format( "%s%s", "transmitters/resolve/", sighting.getPayload() ) ), accessToken );		 
		 // Same query layout as the lookahead URL, but without the lookahead segment.
		 return String.format( "%s%s%s", transmitterUrl, "&service_id=", sighting.getServiceId() );
	}

	/**
	 * GEN - api/mbr/v1/receivers/{receiverUuid}/configuration
	 */
	public static String configurationUrl( String receiverUuid ) {
		return buildUrl( String.format( "receivers/%s/configuration", receiverUuid ) );
	}

	/**
	 * GEN - api/mbr/v1/receivers/{receiverUuid}/configuration/{version}
	 */
	public static String configurationVersionUrl( String receiverUuid, String version ) {
		return buildUrl( String.format( "receivers/%s/configuration/%s", receiverUuid, version ) );
	}


// BackEnd Cleanup

	/**
	 * GEN - api/mbr/v1/receivers/{receiverUuid}/cleanup
	 */
	protected static String cleanupUrl( String receiverUuid, String accessToken ) {
		return appendTokenUrl( String.format( "%s%s%s", "receivers/", receiverUuid, "/cleanup" ), accessToken );
	}

	/**
	 * Appends the access token to the URI, or returns null if either is empty.
     */
	private static String appendAccessToken( String uri, String accessToken ) {
		// Returns null unless both the URI and the token contain non-whitespace text.
		if ( StringUtils.hasText( uri ) && StringUtils.hasText( accessToken ) )
			return String.format( "%s?access_token=%s", uri, accessToken );
		else
			return null;
	}

}
