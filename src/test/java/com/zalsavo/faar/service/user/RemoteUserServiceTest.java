/*
 * Tests user accounts against the test backend. RemoteUserService's registerUser posts an
 * anonymous user built from UserCredentials once and reuses the stored one after that. Its
 * deleteAccount removes just this user, clears local state and notifies listeners, and it reports
 * error codes when there is no user. LocalUserService keeps a user on the device only.
 */
package com.zalsavo.faar.service.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalsavo.faar.FaarTestBase;
import com.zalsavo.faar.FaarWiring;
import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.service.ServiceRegistry;
import com.zalsavo.faar.service.rest.privateapi.JsonRequest;

import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class RemoteUserServiceTest extends FaarTestBase {

    @Test
    public void registerUserPostsAnAnonymousUserOnceAndKeepsIt() throws Exception {
        FaarWiring faar = wiring();

        User user = answer(faar.users::registerUser).value();

        List<Map<String, Object>> onServer = server.getUsers();
        assertEquals(1, onServer.size());
        assertEquals((long) user.getId(), ((Number) onServer.get(0).get("id")).longValue());
        assertEquals(faar.credentials.getUsername(), onServer.get(0).get("email"));
        // The email and password on the server are the generated credentials, and the local copy
        // keeps the same password.
        assertEquals(faar.credentials.getPassword(), onServer.get(0).get("password"));
        assertEquals("ANONYMOUS", onServer.get(0).get("role"));
        assertEquals(faar.credentials.getPassword(), faar.userStore.getUser().getPassword());
        assertTrue(faar.users.hasUser());

        // A second call answers with the same id without posting another user.
        User again = answer(faar.users::registerUser).value();
        assertEquals(user.getId(), again.getId());
        assertEquals(1, server.getUsers().size());
    }

    @Test
    public void deleteAccountRemovesOnlyThisUserAndTellsTheListeners() throws Exception {
        FaarWiring faar = wiring();
        answer(faar.users::registerUser).value();
        User other = new User();
        other.setEmail("second@example.org");
        other.setPassword("second-secret");
        other.setRole("ANONYMOUS");
        FaarTestBase.<User>answer(cb -> new JsonRequest<User>(faar.rest).post(faar.urls.buildUrl(), other, User.class, cb)).value();
        // Waits for SyncJob to run before deleting, so the final check on job records follows a
        // job run.
        awaitJobRun(faar, "SyncJob");
        AtomicBoolean revoked = new AtomicBoolean();
        faar.applications.addListener(() -> revoked.set(true));

        answer(faar.users::deleteAccount).value();

        assertEquals(1, server.getUsers().size());
        assertEquals("second@example.org", server.getUsers().get(0).get("email"));
        assertNull(faar.userStore.getUser());
        assertFalse(faar.applications.isRegistered());
        // The listener added above must have run during the deletion.
        assertTrue(revoked.get());
        assertTrue("job records wiped", jobRecords(faar.context).isEmpty());
    }

    @Test
    public void deleteAccountWithoutUserOrUnknownToTheBackend() throws Exception {
        FaarWiring faar = wiring();
        // With no user stored, deleteAccount fails with code 10002.
        assertEquals(Integer.valueOf(10002), answer(faar.users::deleteAccount).code);

        User stale = new User();
        stale.setId(99);
        stale.setEmail("gone@example.org");
        stale.setPassword("gone");
        stale.setRole("ANONYMOUS");
        faar.userStore.saveUser(stale);
        // Id 99 is a user the server never created; pointing the client at its credentials makes
        // the server answer 401.
        faar.httpClient.onUserUpdated(stale);
        answer(faar.users::deleteAccount).value();
        assertNull("a 401 counts as already deleted", faar.userStore.getUser());
    }

    @Test
    public void localUserServiceKeepsTheUserOnTheDeviceOnly() throws Exception {
        FaarWiring faar = wiring();
        LocalUserService local = new LocalUserService(new ServiceRegistry(), faar.userStore, faar.credentials);

        User user = answer(local::registerUser).value();

        assertTrue(user.getId() > 0);
        assertEquals(user.getId(), faar.userStore.getUser().getId());
        assertTrue(local.hasUser());
        assertTrue(server.getUsers().isEmpty());
        // The local service gives a positive id, creates nothing on the server, and refuses
        // deleteAccount with code 10003.
        assertEquals(Integer.valueOf(10003), answer(local::deleteAccount).code);
    }
}
