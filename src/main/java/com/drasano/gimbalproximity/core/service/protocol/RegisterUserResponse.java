package com.drasano.gimbalproximity.core.service.protocol;

/**
 * Answer of POST receivers/{uuid}/users: the user's identifier.
 */
public class RegisterUserResponse {
	private String identifier;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
}
