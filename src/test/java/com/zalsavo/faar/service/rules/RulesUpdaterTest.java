/*
 * Runs RulesUpdater against the test backend, which serves a rules text under an ETag version. The
 * first test signs up the account whose credentials the basic-auth client sends. It then serves
 * three versions in turn and checks the stored version and installed file after each. The second
 * test blocks the temporary download file with a directory and checks that the stored version is
 * left alone.
 */
package com.zalsavo.faar.service.rules;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.drasano.backend.StandInServer;
import com.zalsavo.faar.service.UrlBuilder;
import com.zalsavo.faar.service.rest.privateapi.BasicAuthHttpClient;
import com.zalsavo.faar.service.user.storage.UserCredentials;
import com.zalsavo.faar.service.util.UserContextProperties;
import com.zalsavo.gojira.rules.PreferencesStore;
import com.zalsavo.gojira.rules.RulesFileManager;
import com.zalsavo.rules.RuleFileReaderTest;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class RulesUpdaterTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final StandInServer server = StandInServer.start();

    @After
    public void tearDown() {
        server.stop();
    }

    private static String read(InputStream in) throws Exception {
        // try-with-resources closes the stream even when reading fails; the bytes are decoded with
        // the platform default charset.
        try (InputStream rules = in) {
            return new String(rules.readAllBytes());
        }
    }

    @Test
    public void installsNewRulesByETagAndKeepsThemWhenTheNextAreInvalid() throws Exception {
        String base = new UserContextProperties(context).getProperty("faar.base.url");
        UserCredentials credentials = new UserCredentials(context);
        DefaultHttpClient client = new BasicAuthHttpClient("127.0.0.1", credentials).getClient();
        HttpPost signUp = new HttpPost(base + "user");
        signUp.setEntity(new StringEntity("{\"email\":\"" + credentials.getUsername() + "\",\"password\":\""
                + credentials.getPassword() + "\",\"role\":\"ANONYMOUS\"}", ContentType.APPLICATION_JSON));
        // Consuming the response body releases the client's connection before the updater reuses
        // the client.
        EntityUtils.consume(client.execute(signUp).getEntity());

        RulesFileManager files = new RulesFileManager(context);
        PreferencesStore store = new PreferencesStore(context);
        RulesUpdater updater = new RulesUpdater(context, files, new RulesFetcher(client), new UrlBuilder(base), store);
        String sports = RuleFileReaderTest.rule("'type':'InstalledAppMatcher','url':'sportsapp://scores'", "interests:sports:0.4");
        String v1 = "# v1\n" + sports + "\n";
        server.setRules("v1", v1);
        updater.update();
        assertEquals("v1", store.getRulesVersion());
        // After one update the ETag is stored as the version, and the file holds exactly the
        // served text.
        assertEquals(v1, read(files.openRulesStream()));

        server.setRules("v2", v1 + RuleFileReaderTest.rule("'type':'InstalledAppMatcher','url':'news'", "interests:news:0.3"));
        updater.update();
        assertEquals("v1", store.getRulesVersion());
        // Refusal keeps both the stored version and the installed file of v1.
        assertEquals(v1, read(files.openRulesStream()));

        String v3 = sports + "\n" + RuleFileReaderTest.rule("'type':'InstalledAppMatcher','url':'news://today'", "interests:news:0.3");
        server.setRules("v3", v3);
        updater.update();
        // Updating twice with the same ETag still leaves v3 in place.
        updater.update();
        assertEquals("v3", store.getRulesVersion());
        assertEquals(v3, read(files.openRulesStream()));
        // The stored external file name is the full path of externalrule in the app's files
        // directory.
        assertEquals(store.getExternalFilename(), context.getFileStreamPath("externalrule").getPath());
    }

    @Test
    public void aTempFileThatCannotBeOpenedLeavesTheRulesAsTheyWere() {
        PreferencesStore store = new PreferencesStore(context);
        // Whatever version was stored before the update is the one expected after it.
        String version = store.getRulesVersion();
        // a directory in the way of the temp download
        context.getFileStreamPath("tempdownloadrules").mkdirs();
        server.setRules("v1", "# v1\n");
        new RulesUpdater(context, new RulesFileManager(context), new RulesFetcher(new DefaultHttpClient()),
                new UrlBuilder(new UserContextProperties(context).getProperty("faar.base.url")), store).update();
        assertEquals(version, store.getRulesVersion());
    }
}
