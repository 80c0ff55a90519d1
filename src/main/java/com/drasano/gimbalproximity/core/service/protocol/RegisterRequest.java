package com.drasano.gimbalproximity.core.service.protocol;

/**
 * Body of POST receivers: the app's credentials.
 */
public class RegisterRequest {
	private String appId;
	private String appSecret;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}
}
