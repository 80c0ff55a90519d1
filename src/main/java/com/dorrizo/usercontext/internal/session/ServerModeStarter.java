package com.dorrizo.usercontext.internal.session;

import android.content.Context;

import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.service.FaarCore;
import com.zalsavo.faar.service.ServiceCallback;
import com.dorrizo.usercontext.core.ContextHolder;

/**
 * Server mode: the user exists on the server, so the running core's user service registers one
 * (an existing user is kept); the core then downloads the rules with the user's credentials.
 */
public final class ServerModeStarter {

    private static final Logger log = ProximityPreferences.createLogger(ServerModeStarter.class
            .getName());

    private ServerModeStarter() {
    }

    public static void start(Context context) {
        final FaarCore core = (FaarCore) ContextHolder.components;
        core.getUserService().registerUser(new ServiceCallback<User>() {

            @Override
            public void success(User user) {
                log.info("User {} registered", user.getId());
                core.updateRules();
            }

            @Override
            public void failure(int code, String message) {
                log.warn("User registration failed: {} {}", code, message);
            }
        });
    }
}
