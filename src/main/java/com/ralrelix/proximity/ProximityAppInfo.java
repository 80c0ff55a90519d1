package com.ralrelix.proximity;

/**
 * What Proximity.currentAppInfo gives the app: receiver uuid, app id and auth token.
 */
public final class ProximityAppInfo {

	private final String uuid;
	private final String appId;
	private final String authToken;

	public ProximityAppInfo(String uuid, String appId, String authToken) {
		this.uuid = uuid;
		this.appId = appId;
		this.authToken = authToken;
	}

	@Override
	public String toString() {
		return "ProximityAppInfo[uuid=" + uuid + ", appId=" + appId + ", authToken=" + authToken + "]";
	}
}
