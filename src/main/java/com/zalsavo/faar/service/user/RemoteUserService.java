/*
 * Registers, deletes and updates the user through a REST backend and keeps the local UserStore in
 * step with the server's answers. registerUser posts a freshly made anonymous user only when none
 * is stored, then saves what the server returns. deleteAccount clears the store once the server
 * confirms, or answers that the account is already gone. syncTimeZone sends the device's time zone
 * when it differs from the one stored and the rate limiter allows it.
 */
package com.zalsavo.faar.service.user;

import com.ralrelix.android.util.Clock;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.UrlBuilder;
import com.zalsavo.faar.service.rest.privateapi.DeleteAccountRequest;
import com.zalsavo.faar.service.rest.privateapi.JsonRequest;
import com.zalsavo.faar.service.rest.privateapi.RestClient;
import com.zalsavo.faar.service.rest.privateapi.UpdateTimezoneRequest;
import com.zalsavo.faar.service.user.storage.UserCredentials;
import com.zalsavo.faar.service.user.storage.UserStore;
import com.dorrizo.usercontext.protocol.ContextConnectorError;
import com.dorrizo.usercontext.storage.UserContextPreferences;

import java.util.ArrayList;
import java.util.List;

public class RemoteUserService extends AbstractUserService {
    static {
        ProximityPreferences.createLogger(RemoteUserService.class.getName());
    }

    final UserStore userStore;
    private final UrlBuilder endpoints;
    private final RestClient restService;
    UserContextPreferences timezoneStore;
    private Clock timeZoneSource;
    private List<String> pendingZoneIds = new ArrayList<String>();
    private UpdateRateLimiter rateLimiter;

    public RemoteUserService(RestClient restService, UserStore userStore, UrlBuilder endpoints,
                             UserCredentials credentials, UserContextPreferences timezoneStore,
                             Clock timeZoneSource, UpdateRateLimiter rateLimiter) {
        super(userStore, credentials);

        this.restService = restService;
        this.userStore = userStore;
        this.endpoints = endpoints;
        this.timezoneStore = timezoneStore;
        this.timeZoneSource = timeZoneSource;
        this.rateLimiter = rateLimiter;
    }

    @Override
    public final void registerUser(final ServiceCallback<User> callback) {
        // With an anonymous or registered user already stored, no request is made and that user is
        // returned at once.
        if (!hasUser()) {
            // Listeners are told of this anonymous user now, and told again of the server's copy
            // if registration succeeds.
            final User anon = createAnonymousUser();
            final String password = anon.getPassword();
            String url = endpoints.buildUrl();

            final ServiceCallback<User> wrapped = new ServiceCallback<User>() {

                @Override
                public void failure(int errorCode, String errorMessage) {
                    callback.failure(errorCode, errorMessage);
                }

                @Override
                public void success(User user) {
                    callback.success(user);
                }
            };
            JsonRequest<User> request = new JsonRequest<>(restService);
            request.post(url, anon, User.class, new ServiceCallback<User>() {

                @Override
                public void failure(int errorCode, String errorMessage) {
                    wrapped.failure(errorCode, errorMessage);
                }

                @Override
                public void success(User user) {
                    // Keep the locally generated password on the stored user
                    user.setPassword(password);
                    // Saving before notifying means a listener that reads the store already sees
                    // the registered user.
                    userStore.saveUser(user);
                    // Listeners, the user application's observers among them, hear of the
                    // registered user.
                    notifyUserListeners(user);
                    wrapped.success(user);
                }
            });
        } else {
            callback.success(getUser());
        }
    }

    @Override
    public final void deleteAccount(final ServiceCallback<Void> callback) {
        // Without a stored user the failure is reported and no request is sent.
        if (getUser() == null) {
            callback.failure(ContextConnectorError.NOT_REGISTERED_ERROR.getErrorCode(),
                    ContextConnectorError.NOT_REGISTERED_ERROR.getErrorMessage());
            return;
        }
        DeleteAccountRequest request = new DeleteAccountRequest(restService);
        request.execute(endpoints.buildUrl(), new ServiceCallback<String>() {

            @Override
            public void failure(int errorCode, String errorMessage) {
                if (errorCode == 401
                    || errorCode == 404
                    || errorCode == 400) {
                    // These errors are treated as the account being gone already
                    userStore.clearUser();
                    // The store is emptied before listeners run, so they already see no user, as
                    // in the success path below.
                    notifyAccountListeners();
                    callback.success(null);
                } else {
                    callback.failure(errorCode, errorMessage);
                }
            }

            @Override
            public void success(String response) {
                userStore.clearUser();
                notifyAccountListeners();
                callback.success(null);
            }
        });
    }

    @Override
    public final void syncTimeZone() {
        // A null stored id counts as a change, as does any different id, e.g. stored Europe/Paris
        // while the device is now in America/New_York.
        final String previousTimeZoneId = timezoneStore.getTimeZoneId();
        final String newTimeZoneId = timeZoneSource.getTimeZone().getID();

        if (previousTimeZoneId == null ||
                !previousTimeZoneId.equals(newTimeZoneId)) {
            // tryAcquire records the attempt even when it refuses; a refused change is skipped
            // until a later sync call.
            if (rateLimiter.tryAcquire()) {
                pendingZoneIds.add(newTimeZoneId);
                String url = endpoints.buildUrlWithUserId("timezone");
                UpdateTimezoneRequest request = new UpdateTimezoneRequest(restService);
                // The request carries no body; the target URL is built with the user id and the
                // timezone segment.
                request.execute(url, null, new ServiceCallback<String>() {
                    public void failure(int errorCode, String errorMessage) {
                        log.warn("Failed to update time zone: " + errorMessage);
                    }

                    public void success(String result) {
                        log.debug("Updated client time zone successfully");
                        // The stored zone changes only on success, so after a failure the next
                        // sync sees the change again and retries, subject to the limiter.
                        timezoneStore.storeCurrentTimeZone();
                    }
                });
            }
        }
    }
}
