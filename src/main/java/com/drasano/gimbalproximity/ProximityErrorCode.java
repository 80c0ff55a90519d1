package com.drasano.gimbalproximity;

/**
 * Each constant carries a fixed numeric code. Declaration order does not follow the codes, so
 * compare by getCode, not ordinal.
 */
public enum ProximityErrorCode {

	PROXIMITY_UNKNOWN_TYPE(0),

	PROXIMITY_TOKEN_DOESNOT_EXIST(4000),

	PROXIMITY_UNPROCESSABLE_ENTITY(4002),

	PROXIMITY_UNAUTHORIZED(4003),

	PROXIMITY_BAD_PARAMS(6001),

	// Proximity auth error
	PROXIMITY_UNKNOWN_AUTH_FAILURE(2000),

	PROXIMITY_INVALID_GRANT_AUTH_FAILURE(2004);

	private final int code;

	ProximityErrorCode(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}
}
