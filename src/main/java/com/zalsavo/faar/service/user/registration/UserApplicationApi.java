package com.zalsavo.faar.service.user.registration;

import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.protocol.UserApplication;
import com.zalsavo.faar.service.ObservableList;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.UrlBuilder;
import com.zalsavo.faar.service.rest.privateapi.RestClient;
import com.zalsavo.faar.service.rest.privateapi.UserApplicationsRequest;
import com.zalsavo.faar.service.user.AccountListener;
import com.zalsavo.faar.service.user.UserListener;
import com.zalsavo.faar.service.user.UserManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application's standing with the backend: registered while there is a user. Observers are
 * given each new stored user; listeners hear that the application is revoked when the account is
 * deleted.
 */
public class UserApplicationApi extends ObservableList<User> implements UserListener, AccountListener {

    private final UserManager userManager;
    private final RestClient restClient;
    private final UrlBuilder urlBuilder;
    private final List<UserApplicationListener> listeners = new CopyOnWriteArrayList<UserApplicationListener>();

    public UserApplicationApi(UserManager userManager, RestClient restClient, UrlBuilder urlBuilder) {
        this.userManager = userManager;
        this.restClient = restClient;
        this.urlBuilder = urlBuilder;
        userManager.addUserListener(this);
        userManager.addAccountListener(this);
    }

    public final boolean isRegistered() {
        return userManager.hasUser();
    }

    /**
     * GETs the current user's applications; the callback gets them as a List of UserApplication.
     * Throws NoUserException when there is no user.
     */
    public final void fetchApplications(final ServiceCallback<List<UserApplication>> callback) {
        String url = urlBuilder.buildUrlWithUserId("applications");
        new UserApplicationsRequest(restClient).execute(url, new ServiceCallback<UserApplication[]>() {
            @Override
            public void success(UserApplication[] applications) {
                callback.success(Arrays.asList(applications));
            }

            @Override
            public void failure(int code, String message) {
                callback.failure(code, message);
            }
        });
    }

    public final void addListener(UserApplicationListener listener) {
        listeners.add(listener);
    }

    @Override
    public final void onUserUpdated(User user) {
        // The anonymous user is announced before the server holds it; observers wait for the
        // stored user.
        if (isRegistered()) {
            notifyObservers(user);
        }
    }

    @Override
    public final void onAccountDeleted() {
        for (UserApplicationListener listener : listeners) {
            listener.notifyAppRevoked();
        }
    }
}
