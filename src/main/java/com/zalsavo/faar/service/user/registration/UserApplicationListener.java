package com.zalsavo.faar.service.user.registration;

/**
 * Told when the user's application is revoked.
 */
public interface UserApplicationListener {

    void notifyAppRevoked();
}
