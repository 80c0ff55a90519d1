/*
 * Runs the OAuth sign-in activity against a backend started per test and checks what signing in
 * and deleting session data do to the stored preferences. setUp registers the app as app-one,
 * builds the activity and takes its WebView and WebViewClient from the content view. signIn posts
 * the login form straight to the server the way the user's browser would and returns the redirect
 * target, which is then handed to the client's shouldOverrideUrlLoading. Sign-in counts as
 * complete once a user identifier is stored; after that the token shows in the app info, and
 * deleting visits and sightings switches the receiver id.
 */
package com.drasano.gimbalproximity.core.oauth;

import static com.ralrelix.proximity.ProximityTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drasano.backend.StandInServer;
import com.drasano.gimbalproximity.core.ProximityInternal;
import com.drasano.gimbalproximity.core.ProximityInternalImpl;
import com.drasano.gimbalproximity.core.ProximityInternalWrapper;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.ralrelix.proximity.Proximity;
import com.ralrelix.proximity.ProximityTestSupport;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProximityOAuthWebActivityTest {

    private Application app;
    private ProximityPreferences prefs;
    private StandInServer server;
    private WebView view;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        app = ProximityTestSupport.reset();
        prefs = new ProximityPreferences(app);
        server = StandInServer.start();
        ProximityTestSupport.register(app, "app-one");
        ProximityOAuthWebActivity activity = Robolectric.buildActivity(ProximityOAuthWebActivity.class).setup().get();
        // The activity's WebView is taken as the first child of the content view.
        view = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        client = shadowOf(view).getWebViewClient();
    }

    @After
    public void tearDown() throws Exception {
        ProximityTestSupport.reset();
        server.stop();
    }

    /** The user fills in the sign-in form; gives the page the server redirects to. */
    private String signIn(String page, String user) throws Exception {
        Uri login = Uri.parse(page);
        // Redirects are not followed so the 302 and its Location header can be read; the form is
        // posted to the page URL with its query string cut off.
        HttpURLConnection post = (HttpURLConnection) new URL(page.substring(0, page.indexOf('?'))).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        // redirect_uri is URL-encoded because it is itself a URL inside form data, while
        // client_id, the user name and the fixed password pw go in as they are.
        String form = "client_id=" + login.getQueryParameter("client_id") + "&redirect_uri="
                + URLEncoder.encode(login.getQueryParameter("redirect_uri"), "UTF-8") + "&username=" + user + "&password=pw";
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, post.getResponseCode());
        return post.getHeaderField("Location");
    }

    private void signInThroughTheActivity() throws Exception {
        String page = shadowOf(view).getLastLoadedUrl();
        assertEquals("app-one", Uri.parse(page).getQueryParameter("client_id"));
        assertEquals(prefs.getCallbackUrl(), Uri.parse(page).getQueryParameter("redirect_uri"));
        // A true result means the client handled the redirect itself instead of letting the
        // WebView load it; the user link is stored asynchronously, hence the wait.
        assertTrue(client.shouldOverrideUrlLoading(view, signIn(page, "ann")));
        await("the user link", () -> prefs.getUserIdentifier() != null);
    }

    @Test
    public void signInStoresTheTokenAndLinksTheUser() throws Exception {
        signInThroughTheActivity();

        // The app info string must end with the token stored by sign-in, so the token kept in
        // preferences is the one the library reports.
        assertTrue(Proximity.currentAppInfo().toString().endsWith("authToken=" + prefs.getAuthToken() + "]"));
    }

    @Test
    public void deleteVisitsAndSightingsMovesToANewReceiver() throws Exception {
        ProximityInternal internal = new ProximityInternalWrapper(new ProximityInternalImpl());
        String old = prefs.getUuid();
        // Before sign-in, deletion leaves the receiver id unchanged; idling the looper first makes
        // sure any work posted to the main thread has run before the check.
        internal.deleteVisitsAndSightings();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(old, prefs.getUuid());

        signInThroughTheActivity();
        // After sign-in, deletion must send the local delete broadcast, replace the receiver id,
        // and leave the server knowing only the new one.
        final AtomicBoolean deleted = new AtomicBoolean();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                deleted.set(true);
            }
        }, new IntentFilter("com.drasano.gimbalproximity.SHOULD_DELETE_SESSION_DATA"));
        internal.deleteVisitsAndSightings();
        await("the delete broadcast", deleted::get);
        assertFalse(old.equals(prefs.getUuid()));
        assertEquals(Collections.singletonList(prefs.getUuid()), server.getReceivers());
    }
}
