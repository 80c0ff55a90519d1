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

	PROXIMITY_INVALID_GRANT_AUTH_FAILURE(2004),

	PROXIMITY_REQUIRES_AUTHORIZATION(2001),

	PROXIMITY_APP_NOT_INITIALIZED(1000),

	// Internal errors
	PROXIMITY_INTERNAL_BLE_ADV_INVALID(5001),

	PROXIMITY_INTERNAL_BLE_ADV_NON_QC(5002),

	PROXIMITY_INTERNAL_JSONIFY_ERROR(5003),

	PROXIMITY_INTERNAL_JSON_PARSE_ERROR(5004);

	private final int code;

	ProximityErrorCode(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}

	/** The constant's name in words, e.g. "Proximity app not initialized". */
	public final String getMessage() {
		String words = name().replace('_', ' ').toLowerCase(java.util.Locale.US);
		return Character.toUpperCase(words.charAt(0)) + words.substring(1);
	}
}
