package com.zalsavo.faar.service.user;

import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.service.ServiceCallback;

/**
 * The current user of the service: registration, account deletion and time-zone sync.
 */
public interface UserManager {

    boolean hasUser();

    User getUser();

    void addAccountListener(AccountListener accountListener);

    void addUserListener(UserListener userListener);

    void registerUser(ServiceCallback<User> callback);

    void deleteAccount(ServiceCallback<Void> callback);

    void syncTimeZone();
}
