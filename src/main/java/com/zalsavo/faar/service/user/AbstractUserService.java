/*
 * Base for user services: reads the current user from a UserStore, builds anonymous users from the
 * default credentials and passes change events to registered listeners. Subclasses call
 * createAnonymousUser, which notifies user listeners before it returns, and then save or register
 * the result. They call notifyAccountListeners once an account is gone. The listener lists are
 * plain ArrayLists, so a listener added twice is notified twice.
 */
package com.zalsavo.faar.service.user;

import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.protocol.UserRole;
import com.zalsavo.faar.service.user.storage.UserCredentials;
import com.zalsavo.faar.service.user.storage.UserStore;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractUserService implements UserManager {
    /**
     * Package-private so subclasses in this package log through it.
     */
    Logger log;

    private final UserStore userStore;
    private final UserCredentials credentials;
    private final List<AccountListener> accountListeners;
    private final List<UserListener> userListeners;

    public AbstractUserService(UserStore userStore, UserCredentials defaultUser) {
        ProximityPreferences.createLogger(AbstractUserService.class.getName());
        this.log = ProximityPreferences.createLogger(AbstractUserService.class.getName());
        this.userStore = userStore;
        this.credentials = defaultUser;
        accountListeners = new ArrayList<AccountListener>();
        userListeners = new ArrayList<UserListener>();
    }

    @Override
    public final boolean hasUser() {
        User user = userStore.getUser();
        // A stored user counts only if it is anonymous or registered; with nothing stored the
        // result is false.
        boolean isAnon = user != null && user.amIAnonymous();
        if (isAnon) {
            return true;
        }
        User current = userStore.getUser();
        return current != null && current.amIRegistered();
    }

    @Override
    public final User getUser() {
        return userStore.getUser();
    }

    @Override
    public final void addAccountListener(AccountListener accountListener) {
        accountListeners.add(accountListener);
    }

    @Override
    public final void addUserListener(UserListener userListener) {
        userListeners.add(userListener);
    }

    protected final void notifyUserListeners(User user) {
        // Exceptions are not caught here, so a failing listener stops the remaining ones and
        // reaches the caller, unlike the account notification below.
        for (UserListener listener : userListeners) {
            listener.onUserUpdated(user);
        }
    }

    protected final void notifyAccountListeners() {
        for (AccountListener listener : accountListeners) {
            try {
                listener.onAccountDeleted();
            } catch (Exception e) {
                log.warn("Listener failed", e);
            }
        }
    }

    final User createAnonymousUser() {
        // The credentials must exist before they are read below, so this call comes first.
        credentials.ensureCreated();
        User anonUser = new User();
        anonUser.setEmail(credentials.getUsername());
        anonUser.setPassword(credentials.getPassword());
        anonUser.setRole(UserRole.ANONYMOUS.toString());
        // Listeners hear of the anonymous user before any caller saves or registers it.
        notifyUserListeners(anonUser);
        return anonUser;
    }
}
