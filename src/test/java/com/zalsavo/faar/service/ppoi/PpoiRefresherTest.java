/*
 * Drives PpoiRefresher against a local StandInServer and a context engine seeded with the two
 * places from PoiProviderTest. A user is registered first through RemoteUserService. Then
 * fetchPpois runs under a FixedClock that the test moves by hand: at the start, one day later and
 * thirty days later. After each call the test checks what the server received and the refresh time
 * kept in CacheStore. Finally the refresh trigger's account-deleted hook is fired, and the test
 * waits on the engine thread to see the places recomputed to none.
 */
package com.zalsavo.faar.service.ppoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drasano.backend.StandInServer;
import com.dorrizo.usercontext.storage.UserContextPreferences;
import com.fenrirel.location.LocationEngine;
import com.qualcomm.denali.contextEngineService.DenaliContextEngineService;
import com.ralrelix.android.util.Clock;
import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.UrlBuilder;
import com.zalsavo.faar.service.cache.privateapi.CacheStore;
import com.zalsavo.faar.service.rest.privateapi.BasicAuthHttpClient;
import com.zalsavo.faar.service.rest.privateapi.HttpRestServiceFactory;
import com.zalsavo.faar.service.rest.privateapi.RestClient;
import com.zalsavo.faar.service.rest.privateapi.UserAgentBuilder;
import com.zalsavo.faar.service.user.RemoteUserService;
import com.zalsavo.faar.service.user.UpdateRateLimiter;
import com.zalsavo.faar.service.user.storage.UserCredentials;
import com.zalsavo.faar.service.user.storage.UserStore;
import com.zalsavo.faar.service.util.UserContextProperties;
import com.zalsavo.gojira.denali.DenaliConnection;
import com.zalsavo.gojira.poi.PoiProvider;
import com.zalsavo.gojira.poi.PoiProviderTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PpoiRefresherTest {

    private static final long DAY = 24 * 3600 * 1000L;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each test instance starts its own backend, which tearDown stops after the test.
     */
    private final StandInServer server = StandInServer.start();

    /**
     * Stays at a fixed start until the test changes now, so each fetch sees exactly the elapsed
     * time the test sets.
     */
    private static final class FixedClock extends Clock {
        long now = 1_700_000_000_000L;

        @Override
        public long currentTimeMillis() {
            return now;
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for the callback: the result on success, else "failure <code>". */
    private static <T> Object await(java.util.function.Consumer<ServiceCallback<T>> call) throws InterruptedException {
        // The latch blocks the test until one callback has run. Failures are stored as text, so a
        // null success value, which this test expects, stays distinguishable from a failure.
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Object> result = new AtomicReference<>();
        call.accept(new ServiceCallback<T>() {
            public void success(T value) {
                result.set(value);
                done.countDown();
            }

            public void failure(int code, String message) {
                result.set("failure " + code);
                done.countDown();
            }
        });
        // A callback that does not come within ten seconds fails the test here instead of
        // returning null.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void sendsTheTwoPrivatePlacesWhenNewOrOldAndRefreshesOnAccountChange() throws Exception {
        DenaliConnection engine = PoiProviderTest.engineWithTwoPlaces();
        UserCredentials credentials = new UserCredentials(context);
        BasicAuthHttpClient http = new BasicAuthHttpClient("127.0.0.1", credentials);
        RestClient rest = new HttpRestServiceFactory(http.getClient(), new UserAgentBuilder(context)).createService();
        UrlBuilder urls = new UrlBuilder(new UserContextProperties(context).getProperty("faar.base.url"));
        UserContextPreferences zones = new UserContextPreferences(context);
        RemoteUserService users = new RemoteUserService(rest, new UserStore(context), urls, credentials, zones, new Clock(),
                new UpdateRateLimiter(zones, new Clock()));
        // The URL builder and the user service each refer to the other, so the service is attached
        // after both exist.
        urls.setUserManager(users);
        // Registering first creates the account under whose id the server files the sent places.
        User user = (User) PpoiRefresherTest.<User>await(users::registerUser);

        FixedClock clock = new FixedClock();
        CacheStore cache = new CacheStore(context);
        PpoiStore store = new PpoiStore();
        PpoiRefresher refresher = new PpoiRefresher(new LocationEngine(new PoiProvider(engine)), store, rest, urls, cache,
                clock, engine);

        // The first fetch succeeds with a null value, and the server holds two places under the
        // user's id.
        assertEquals(null, PpoiRefresherTest.<String>await(refresher::fetchPpois));
        List<?> sent = server.getPpois().get(user.getId());
        assertEquals(2, sent.size());
        Map<?, ?> home = (Map<?, ?>) sent.get(0);
        assertEquals(37.5, ((Number) home.get("latitude")).doubleValue(), 0);
        // 60 here and 120 for the second place equal the total visit minutes PoiProviderTest
        // asserts: two 30-minute visits, and one of 120.
        assertEquals(60, ((Number) home.get("relevance_index")).intValue());
        assertEquals(Arrays.asList("home"), home.get("types"));
        assertEquals(Arrays.asList("work"), ((Map<?, ?>) sent.get(1)).get("types"));
        assertEquals(120, ((Number) ((Map<?, ?>) sent.get(1)).get("relevance_index")).intValue());
        assertEquals(2, store.getPpois().size());

        long firstSent = clock.now;
        clock.now += DAY;
        // A day later the call answers "Success" rather than null, and the stored refresh time
        // stays at the first send.
        assertEquals("Success", PpoiRefresherTest.<String>await(refresher::fetchPpois));
        assertEquals(firstSent, cache.get("LAST_TIME_PPOIS_REFRESHED").longValue());

        clock.now = firstSent + 30 * DAY;
        // Thirty days on, the call answers null as the first did, and the stored refresh time
        // moves to the new clock value.
        assertEquals(null, PpoiRefresherTest.<String>await(refresher::fetchPpois));
        assertEquals(clock.now, cache.get("LAST_TIME_PPOIS_REFRESHED").longValue());

        // an account change forgets what was sent and recomputes the places on the engine thread,
        // from the position log, which is empty here
        refresher.getRefreshTrigger().onAccountDeleted();
        assertTrue(store.getPpois().isEmpty());
        DenaliContextEngineService service = engine.awaitService();
        CountDownLatch drained = new CountDownLatch(1);
        // The latch counts down when the engine thread reaches this task, posted after the
        // recompute, which the next check relies on.
        service.runOnDenaliThread(drained::countDown);
        assertTrue(drained.await(5, TimeUnit.SECONDS));
        // The recompute from an empty position log leaves the engine with no places.
        assertFalse(new PoiProvider(engine).getPois().hasNext());
    }
}
