/*
 * Receives an updated user; UserApplicationApi passes it on once registered.
 */
package com.zalsavo.faar.service.user;

import com.zalsavo.faar.protocol.User;

public interface UserListener {

    void onUserUpdated(User user);
}
