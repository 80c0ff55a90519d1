/*
 * Drives requests built by the wiring's RestClient against the test backend. One test registers a
 * user and saves a second. It checks that the client keeps the first user's credentials until
 * onUserUpdated switches them, after which the user agent ends with the new id. The other test
 * checks how error responses become failure codes and messages.
 */
package com.zalsavo.faar.service.rest.privateapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalsavo.faar.FaarTestBase;
import com.zalsavo.faar.FaarWiring;
import com.zalsavo.faar.protocol.User;

import org.junit.Test;

import java.util.TimeZone;

public class HttpRestServiceFactoryTest extends FaarTestBase {

    @Test
    public void callsCarryTheClientHeadersAndFollowTheCurrentUser() throws Exception {
        FaarWiring faar = wiring();
        answer(faar.users::registerUser).value();
        User second = user("second@example.org");
        second.setId(post(faar, second).value().getId());
        faar.userStore.saveUser(second);

        // The URL now names the second user while the client still authenticates as the first, and
        // the server answers 403.
        assertEquals("the first user's credentials do not reach the second's resources",
                Integer.valueOf(403), putTimeZone(faar).code);

        faar.httpClient.onUserUpdated(second);
        putTimeZone(faar).value();
        assertEquals(TimeZone.getDefault().getID(), server.getTimeZones().get(second.getId()));
        assertTrue(faar.userAgent.getUserAgent().endsWith(" user-id/" + second.getId()));
    }

    @Test
    public void errorBodiesBecomeFailureCodes() throws Exception {
        FaarWiring faar = wiring();

        Answer<User> bad = post(faar, new User());
        // An empty user draws a 400 whose body carries status code 10000 and a message, and both
        // replace the HTTP status in the answer.
        assertEquals("a 400 body's status code", Integer.valueOf(10000), bad.code);
        assertEquals("email and password are required", bad.message);

        post(faar, user("taken@example.org")).value();
        // Posting the same email twice gives 409, passed through unchanged.
        assertEquals("other statuses stay as they are", Integer.valueOf(409), post(faar, user("taken@example.org")).code);
    }

    private static User user(String email) {
        User user = new User();
        user.setEmail(email);
        user.setPassword("secret-" + email);
        user.setRole("ANONYMOUS");
        return user;
    }

    private static Answer<User> post(FaarWiring faar, User user) throws InterruptedException {
        return answer(cb -> new JsonRequest<User>(faar.rest).post(faar.urls.buildUrl(), user, User.class, cb));
    }

    private static Answer<String> putTimeZone(FaarWiring faar) throws InterruptedException {
        return answer(cb -> new UpdateTimezoneRequest(faar.rest).execute(faar.urls.buildUrlWithUserId("timezone"), null, cb));
    }
}
