/*
 * Drives the app's server registration through the configuration client and keeps every result in
 * ProximityPreferences. register() obtains a uuid with the app id and secret, or reuses a stored
 * one. exchangeAuthCode() trades an OAuth code for tokens and then registers the user.
 * unregisterUser() asks the server to delete session data and stores the replacement uuid. Each
 * request is asynchronous, and its success handler persists the response before anything that
 * reads it back. A new registration, or refresh() with a stored uuid, restarts scanning by calling
 * onScanStop then onScanStart on the scan window listener.
 */
package com.drasano.gimbalproximity.core.registration;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.ProximityErrorCode;
import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.advertisement.ScanWindowListener;
import com.drasano.gimbalproximity.core.app.ApplicationHolder;
import com.drasano.gimbalproximity.core.config.ProximityConfigurationManager;
import com.drasano.gimbalproximity.core.oauth.OAuthStatus;
import com.drasano.gimbalproximity.core.oauth.OAuthWebView;
import com.drasano.gimbalproximity.core.service.client.ConfigurationClient;
import com.drasano.gimbalproximity.core.service.protocol.AuthTokenRequest;
import com.drasano.gimbalproximity.core.service.protocol.AuthTokenResponse;
import com.drasano.gimbalproximity.core.service.protocol.DeleteSessionDataRequest;
import com.drasano.gimbalproximity.core.service.protocol.DeleteSessionDataResponse;
import com.drasano.gimbalproximity.core.service.protocol.RegisterRequest;
import com.drasano.gimbalproximity.core.service.protocol.RegisterResponse;
import com.drasano.gimbalproximity.core.service.protocol.RegisterUserRequest;
import com.drasano.gimbalproximity.core.service.protocol.RegisterUserResponse;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.dorrizo.usercontext.common.ContextCallback;

public class RegistrationManager implements Registrar, OAuthWebView.OAuthListener
{
    /**
     * Used by the response handlers and the auth paths to write debug messages.
     */
    static final Logger log;
    
    static {
        ProximityPreferences.createLogger(RegistrationManager.class.getName());
        log = ProximityPreferences.createLogger(RegistrationManager.class.getName());
    }
    
    /**
     * Each send() here gets a callback whose onError receives a code and message and whose
     * onSuccess receives the response, cast to the type expected for that request.
     */
    private final ConfigurationClient requestSender;
    private final ProximityPreferences preferences;
    /**
     * Stopped and then started again whenever registration changes; see restartServices().
     */
    private final ScanWindowListener scanWindowListener;
    
    public RegistrationManager(final ConfigurationClient requestSender, final ScanWindowListener scanWindowListener, final ProximityPreferences preferences) {
        this.requestSender = requestSender;
        this.preferences = preferences;
        this.scanWindowListener = scanWindowListener;
    }
    
    @Override
	public final void register(final ResponseCallback<Void> responseCallback)
    {
        // A stored uuid means registration already happened. Instead of a network call, scanning
        // is restarted and the caller is told success at once with a null result.
        if (this.preferences.getUuid() != null) {
            String.format("Already Registered with uuid:{}", this.preferences.getUuid());
            this.refresh();
            responseCallback.onSuccess(null);
        }
        else {
            this.preferences.getAppId();
            // App id and secret are read from preferences and sent as they are; if either was
            // never saved, the request carries null for it.
            final String appId = this.preferences.getAppId();
            final String appSecret = this.preferences.getAppSecret();
            final RegisterRequest registerRequest = new RegisterRequest();
            registerRequest.setAppId(appId);
            registerRequest.setAppSecret(appSecret);
            this.requestSender.send(registerRequest, new ResponseCallback() {
                @Override
                public final void onError(final int n, final String s) {
                    // Server failures are logged and forwarded unchanged, so the caller sees the
                    // same code and message.
                    RegistrationManager.log.debug(s);
                    responseCallback.onError(n, s);
                }
                
                @Override
                public final void onSuccess(final Object o) {
                    // The cast assumes the client hands back a RegisterResponse for a
                    // RegisterRequest; any other type would throw ClassCastException here.
                    final RegisterResponse registerResponse = (RegisterResponse) o;
                    registerResponse.toString();
                    // The registration is persisted before the caller hears success, so code
                    // reacting to onSuccess can already read the new uuid.
                    RegistrationManager.this.saveRegistration(registerResponse);
                    responseCallback.onSuccess(null);
                }
            });
        }
    }
    
    /**
     * Links the signed-in user to this registration. It needs both a stored uuid, sent as the
     * receiver id, and an auth token; without either, no request is sent. Errors are only logged
     * and nothing is reported back.
     */
    public final void registerUser(final ContextCallback contextCallback) {
        final String uuid = this.preferences.getUuid();
        final String authToken = this.preferences.getAuthToken();
        if (uuid != null && authToken != null) {
            final RegisterUserRequest registerUserRequest = new RegisterUserRequest();
            registerUserRequest.setReceiverId(uuid);
            registerUserRequest.setAccessToken(authToken);
            this.requestSender.send(registerUserRequest, new ResponseCallback() {
                @Override
                public final void onError(final int n, final String s) {
                    RegistrationManager.log.debug(s);
                }
                
                @Override
                public final void onSuccess(final Object o) {
                    final RegisterUserResponse registerUserResponse = (RegisterUserResponse) o;
                    registerUserResponse.toString();
                    RegistrationManager.this.saveUserIdentifier(registerUserResponse);
                }
            });
        }
        else {
            ProximityErrorCode.PROXIMITY_UNKNOWN_TYPE.getCode();
            ProximityErrorCode.PROXIMITY_UNKNOWN_TYPE.getMessage();
        }
    }
    
    @Override
    public final void unregisterUser(final ContextCallback contextCallback) {
        final String uuid = this.preferences.getUuid();
        final String authToken = this.preferences.getAuthToken();
        if (uuid != null && authToken != null) {
            final DeleteSessionDataRequest deleteSessionDataRequest = new DeleteSessionDataRequest();
            deleteSessionDataRequest.setReceiverId(uuid);
            deleteSessionDataRequest.setAccessToken(authToken);
            this.requestSender.send(deleteSessionDataRequest, new ResponseCallback() {
                @Override
                public final void onError(final int n, final String s) {
                    RegistrationManager.log.debug(s);
                }
                
                @Override
                public final void onSuccess(final Object o) {
                    final DeleteSessionDataResponse deleteSessionDataResponse = (DeleteSessionDataResponse) o;
                    deleteSessionDataResponse.toString();
                    RegistrationManager.this.handleSessionDataDeleted(deleteSessionDataResponse);
                }
            });
        }
        else {
            ProximityErrorCode.PROXIMITY_UNKNOWN_TYPE.getCode();
            ProximityErrorCode.PROXIMITY_UNKNOWN_TYPE.getMessage();
        }
    }
    
    /**
     * Both tokens are overwritten together. A null token in the response removes that key, because
     * storing null through SharedPreferences deletes it.
     */
    final void storeAuthToken(final AuthTokenResponse authTokenResponse) {
        this.preferences.setAuthToken(authTokenResponse.getAccessToken());
        this.preferences.setRefreshToken(authTokenResponse.getRefreshToken());
        authTokenResponse.getAccessToken();
    }
    
    /**
     * Null responses are ignored. Otherwise the uuid and callback URL are stored, a daily
     * configuration check is scheduled and scanning restarts. The callback URL saved here is later
     * sent as the redirect URI in exchangeAuthCode().
     */
    final void saveRegistration(final RegisterResponse registerResponse) {
        if (registerResponse != null) {
            this.preferences.setUuid(registerResponse.getUuid());
            this.preferences.setCallbackUrl(registerResponse.getCallbackUrl());
            ProximityConfigurationManager.getInstance();
            ProximityConfigurationManager.scheduleDailyConfigCheck();
            this.restartServices();
        }
    }
    
    @Override
    public final void refresh() {
        if (this.preferences.getUuid() != null) {
            this.restartServices();
        }
    }
    
    /**
     * A null response leaves the previously stored identifier in place.
     */
    final void saveUserIdentifier(final RegisterUserResponse registerUserResponse) {
        if (registerUserResponse != null) {
            this.preferences.setUserIdentifier(registerUserResponse.getIdentifier());
        }
    }
    
    // Stores the new receiver id and tells local listeners to drop their session data.
    final void handleSessionDataDeleted(final DeleteSessionDataResponse deleteSessionDataResponse) {
        // A response without a uuid leaves both the stored uuid and the listeners untouched.
        if (deleteSessionDataResponse != null && deleteSessionDataResponse.getUuid() != null) {
            this.preferences.setUuid(deleteSessionDataResponse.getUuid());
            LocalBroadcastManager.getInstance(ApplicationHolder.getInstance().getContext()).sendBroadcast(new Intent("com.drasano.gimbalproximity.SHOULD_DELETE_SESSION_DATA"));
        }
    }
    
    /**
     * Stop comes before start, so the scan window listener sees a complete restart after the
     * registration changes.
     */
    private void restartServices() {
        this.scanWindowListener.onScanStop();
        this.scanWindowListener.onScanStart();
    }
    
    @Override
	public final void exchangeAuthCode(final String s) {
        if (s == null) {
            RegistrationManager.log.debug("Received null auth code");
            ProximityErrorCode.PROXIMITY_UNKNOWN_AUTH_FAILURE.getCode();
            ProximityErrorCode.PROXIMITY_UNKNOWN_AUTH_FAILURE.getMessage();
        }
        else {
            final AuthTokenRequest authTokenRequest = new AuthTokenRequest();
            authTokenRequest.setCode(s);
            authTokenRequest.setClientId(this.preferences.getAppId());
            authTokenRequest.setClientSecret(this.preferences.getAppSecret());
            authTokenRequest.setGrantType("authorization_code");
            authTokenRequest.setRedirectUri(this.preferences.getCallbackUrl());
            this.requestSender.send(authTokenRequest, new ResponseCallback() {
                @Override
                public final void onError(final int n, final String s) {
                    RegistrationManager.log.debug("handleAuthCallback failure");
                }
                
                @Override
                public final void onSuccess(final Object o) {
                    final AuthTokenResponse authTokenResponse = (AuthTokenResponse) o;
                    // Tokens are saved before registerUser() runs because it reads the auth token
                    // back from preferences. Reversing the order would send a stale token, or no
                    // request at all if none was stored yet.
                    RegistrationManager.this.storeAuthToken(authTokenResponse);
                    RegistrationManager.this.registerUser(null);
                }
            });
        }
    }
    
    @Override
	public final void onAuthFailure(final OAuthStatus oAuthStatus) {
        RegistrationManager.log.debug("Listener callback onFailure");
        oAuthStatus.ordinal();
        oAuthStatus.toString();
    }
}
