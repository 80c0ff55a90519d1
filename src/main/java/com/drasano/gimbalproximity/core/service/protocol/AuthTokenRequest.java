/*
 * Mutable bean whose fields all start null and are filled through setters.
 * ConfigurationClient.send picks AuthTokenTask for it by its class.
 */
package com.drasano.gimbalproximity.core.service.protocol;

/**
 * Body of POST oauth/token: exchanges an authorization code for tokens.
 */
public class AuthTokenRequest {
	private String code;
	private String clientId;
	private String clientSecret;
	/**
	 * Nothing here supplies a default, so the grant type, redirect URI and the other fields stay
	 * null until the caller sets them.
	 */
	private String grantType;
	private String redirectUri;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public String getGrantType() {
		return grantType;
	}

	public void setGrantType(String grantType) {
		this.grantType = grantType;
	}

	public String getRedirectUri() {
		return redirectUri;
	}

	public void setRedirectUri(String redirectUri) {
		this.redirectUri = redirectUri;
	}
}
