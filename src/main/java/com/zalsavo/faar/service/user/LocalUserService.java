/*
 * Keeps users on the device only. Registering makes an anonymous user, gives it the current time
 * in milliseconds as its id, saves it and reports success synchronously. Account deletion is
 * reported as unsupported, and time-zone sync does nothing.
 */
package com.zalsavo.faar.service.user;

import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.ServiceRegistry;
import com.zalsavo.faar.service.user.storage.UserCredentials;
import com.zalsavo.faar.service.user.storage.UserStore;
import com.qualcomm.common.util.CallbackErrors;

public final class LocalUserService extends AbstractUserService {
    private final UserStore userStore;

    public LocalUserService(ServiceRegistry serviceRegistry, UserStore userStore, UserCredentials userCredentials) {
        super(userStore, userCredentials);
        this.userStore = userStore;
    }

    @Override
    public final void registerUser(ServiceCallback<User> callback) {
        // Each call makes and saves a new anonymous user, whether or not one is already stored.
        User user = createAnonymousUser();
        user.setId(System.currentTimeMillis());
        this.userStore.saveUser(user);
        callback.success(user);
    }

    @Override
    public final void deleteAccount(final ServiceCallback<Void> callback) {
        CallbackErrors.reportClientOnlyUnsupported(callback);
    }

    @Override
    public final void syncTimeZone() {
        // do nothing
    }
}
