package com.zalsavo.faar.protocol;

/**
 * An application the user uses the service through, as the backend lists it.
 */
public class UserApplication {

    private boolean valid;

    public boolean isValid() {
        return valid;
    }
}
