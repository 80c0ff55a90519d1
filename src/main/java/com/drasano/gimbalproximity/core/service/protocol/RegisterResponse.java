package com.drasano.gimbalproximity.core.service.protocol;

/**
 * Answer of POST receivers: the new receiver's uuid and its OAuth callback URL.
 */
public class RegisterResponse {
	private String uuid;
	private String callbackUrl;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}
}
