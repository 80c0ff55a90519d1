/*
 * Told after the account is deleted; UserApplicationApi then announces revocation.
 */
package com.zalsavo.faar.service.user;

public interface AccountListener {

    void onAccountDeleted();
}
