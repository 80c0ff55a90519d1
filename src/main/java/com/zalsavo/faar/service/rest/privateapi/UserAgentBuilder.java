/*
 * Produces the User-Agent string by passing a user-id/<id> suffix to a library builder. The id
 * comes from the current user once a UserManager has been set.
 */
package com.zalsavo.faar.service.rest.privateapi;

import android.content.Context;

import com.zalsavo.faar.service.user.UserManager;

public class UserAgentBuilder {
    private final com.ralrelix.android.util.UserAgentBuilder delegate;

    /**
     * Null until setUserProcessor is called; until then every agent ends in user-id/UNKNOWN.
     */
    private UserManager session;

    public static final String UNKNOWN = "UNKNOWN";

    public UserAgentBuilder(Context context) {
        delegate = new com.ralrelix.android.util.UserAgentBuilder(context);
    }

    public String getUserAgent() {
        return delegate.getUserAgent("user-id/" + currentUserId());
    }

    private String currentUserId() {
        // A missing session, a missing user or any exception while reading it all yield UNKNOWN,
        // so building the agent does not fail here.
        try {
            if (session != null && session.getUser() != null) {
                return String.valueOf(session.getUser().getId());
            } else {
                return UNKNOWN;
            }
        } catch (Exception e) {
            return UNKNOWN;
        }
    }

    public void setUserProcessor(UserManager session) {
        this.session = session;
    }
}
