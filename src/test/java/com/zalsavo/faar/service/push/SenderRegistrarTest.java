/*
 * Checks that SenderRegistrar registers for push with the backend once per application version,
 * storing the server's registration id and the latest token.
 */
package com.zalsavo.faar.service.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.zalsavo.faar.FaarTestBase;
import com.zalsavo.faar.FaarWiring;

import org.junit.Test;

public class SenderRegistrarTest extends FaarTestBase {

    @Test
    public void theSenderIsRegisteredForPushOncePerApplicationVersion() throws Exception {
        FaarWiring faar = wiring();
        long id = answer(faar.users::registerUser).value().getId();
        SenderRegistrar registrar = new SenderRegistrar(faar.preferences, faar.jobs);

        registrar.registerSender("sender-1");

        // Registration runs in the background, so the test polls the server first and then the
        // preferences.
        await("push registration sent", () -> server.getPushRegistrations().get(id) != null);
        String registrationId = server.getPushRegistrations().get(id);
        await("push registration stored", () -> registrationId.equals(faar.preferences.getPushRegistrationId()));
        // A completed registration leaves the version checker reporting no change.
        assertFalse(faar.versionChecker.hasVersionChanged());

        registrar.registerSender("sender-2");
        // The pause gives any background registration for the second sender time to reach the
        // server before the test checks that none did.
        Thread.sleep(300);
        assertEquals("sender-2", faar.preferences.getPushToken());
        assertEquals("not again for the same version", registrationId, server.getPushRegistrations().get(id));
        assertThrows(IllegalArgumentException.class, () -> registrar.registerSender(null));
    }
}
