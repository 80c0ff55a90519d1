package com.drasano.gimbalproximity.core;

import com.ralrelix.proximity.ProximityAppInfo;

/**
 * The registration data: receiver uuid, app id and auth token, each null until stored.
 */
public final class ProximityAppInfoImpl {

    private final String uuid;
    private final String appId;
    private final String authToken;

    public ProximityAppInfoImpl(String uuid, String appId, String authToken) {
        this.uuid = uuid;
        this.appId = appId;
        this.authToken = authToken;
    }

    public String getAuthToken() {
        return authToken;
    }

    public ProximityAppInfo toAppInfo() {
        return new ProximityAppInfo(uuid, appId, authToken);
    }
}
