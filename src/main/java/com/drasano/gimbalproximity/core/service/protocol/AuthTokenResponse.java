/*
 * Plain bean for the token answer; both tokens stay null until set.
 */
package com.drasano.gimbalproximity.core.service.protocol;

/**
 * Answer of POST oauth/token.
 */
public class AuthTokenResponse {
	private String accessToken;
	private String refreshToken;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}
}
