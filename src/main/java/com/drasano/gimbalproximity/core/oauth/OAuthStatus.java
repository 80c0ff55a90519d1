package com.drasano.gimbalproximity.core.oauth;

/**
 * Outcome of an OAuth flow: one success, one user cancellation, and three failures by stage.
 */
public enum OAuthStatus {
	/**
	 * OAuth authentication was successful
	 */
	OAUTH_SUCCESS,
	
	/**
	 * OAuth authentication was cancelled by user
	 */
	OAUTH_CANCELLATION,

	/**
	 * OAuth authentication failed. Request token error
	 */
	OAUTH_REQUEST_TOKEN_ERROR,
	
	/**
	 * OAuth authentication failed. Authorization error.
	 */
	OAUTH_AUTHORIZATION_ERROR,
	
	/**
	 * OAuth authentication failed. Access token error.
	 */
	OAUTH_ACCESS_TOKEN_ERROR
}
