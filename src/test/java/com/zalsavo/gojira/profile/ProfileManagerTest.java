package com.zalsavo.gojira.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;

import com.fenrirel.profile.CustomAttributes;
import com.fenrirel.profile.Profile;
import com.zalsavo.gojira.denali.DenaliConnection;
import com.zalsavo.gojira.denali.TestEngine;
import com.zalsavo.gojira.rules.RulesFileManager;
import com.zalsavo.rules.RuleFileReaderTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ProfileManagerTest {

    /**
     * JUnit makes a new test instance for each test method, so this context and the counter below
     * start fresh in every test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final AtomicInteger changes = new AtomicInteger();
    private RulesFileManager files;
    private DenaliConnection engine;

    /**
     * Installs a rules file of three rules (sports app, two games, many calls) and one whose
     * regular expression does not compile.
     */
    public static RulesFileManager installRules(Context context) throws Exception {
        // A fixed ANDROID_ID, written before any RulesFileManager is created, so every manager in
        // a test sees the same device id.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e6f00d1ce");
        File file = new File(context.getFilesDir(), "rules");
        try (FileWriter out = new FileWriter(file)) {
            out.write(String.join("\n",
                    RuleFileReaderTest.rule("'type':'InstalledAppMatcher','url':'sportsapp://scores'", "interests:sports:0.4"),
                    RuleFileReaderTest.rule("'type':'RegExValueThresholdMatcher','category':'MATCH_APP','value_name':'installs','reg_ex':'game','threshold':2", "interests:gaming:0.6"),
                    RuleFileReaderTest.rule("'type':'ValueThresholdMatcher','category':'MATCH_PHONE','value_name':'callRate','threshold':1", "social:talker:0.5")));
        }
        RulesFileManager files = new RulesFileManager(context);
        files.setExternalRulesFile(file.getPath());
        // The fourth rule is appended only after setExternalRulesFile has taken the path, and its
        // pattern game[s does not compile; the first test expects no news category from it.
        try (FileWriter out = new FileWriter(file, true)) {
            out.write("\n" + RuleFileReaderTest.rule("'type':'RegExValueThresholdMatcher','category':'MATCH_APP',"
                    + "'value_name':'installs','reg_ex':'game[s','threshold':1", "interests:news:0.3"));
        }
        ResolveInfo sportsApp = new ResolveInfo();
        sportsApp.activityInfo = new android.content.pm.ActivityInfo();
        sportsApp.activityInfo.packageName = "com.example.sports";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("sportsapp://scores")), sportsApp);
        // Two installed package names containing game, which meets the threshold of 2 in the
        // gaming rule.
        for (String game : new String[] { "com.example.game.chess", "com.example.game.go" }) {
            PackageInfo info = new PackageInfo();
            info.packageName = game;
            shadowOf(context.getPackageManager()).installPackage(info);
        }
        return files;
    }

    @Before
    public void setUp() throws Exception {
        files = installRules(context);
        engine = TestEngine.start(context);
    }

    /**
     * A new ProfileManager over the shared files and engine; its listener increments changes, so
     * counts add up across every instance made in one test.
     */
    private ProfileManager manager() {
        ProfileManager manager = new ProfileManager(context, files, engine);
        manager.setListener(m -> changes.incrementAndGet());
        return manager;
    }

    @Test
    public void buildsStoresAndReadsBackTheProfileWithCustomAttributes() throws Exception {
        ProfileManager manager = manager();
        CustomAttributes custom = new CustomAttributes();
        custom.put("tier", "gold");
        manager.saveCustomAttributes(custom);
        // One build must notify the listener exactly once.
        manager.updateProfile(false);
        assertEquals(1, changes.get());

        Profile profile = manager().getProfile();
        // sports: 1 + 0.4, then scaled by (1 - 0.6) by the exclusive gaming evidence; gaming starts
        // at the remainder 0.6 and gains 0.6; talker (no calls) is only present
        assertEquals(0.56, profile.getAttribute("interests").getCategory("sports").getScore(), 1e-9);
        assertEquals(1.2, profile.getAttribute("interests").getCategory("gaming").getScore(), 1e-9);
        // No news category: the rule with the pattern that does not compile adds nothing.
        assertNull(profile.getAttribute("interests").getCategory("news"));
        assertEquals(1.0, profile.getAttribute("social").getCategory("talker").getScore(), 1e-9);
        assertEquals("gold", profile.getCustomAttributes().get("tier"));
        assertEquals("gold", manager.getCustomAttributes().get("tier"));

        // Clearing removes the profile for this instance and for a fresh one, and notifies once
        // more, which brings changes to 2.
        manager.clearProfile();
        assertNull(manager.getProfile());
        assertNull(manager().getProfile());
        assertEquals(2, changes.get());
    }

    @Test
    public void readsTheStoredFormAndStoresEachSaveUnderItsOwnSaltAndIv() throws Exception {
        // {"tier":"gold"} as stored before: AES/ECB under the key derived without salt
        files.saveValue("SerranoCustom", "B9C6DF5C08AA708DDB1EF82529B948D4");
        ProfileManager manager = manager();
        CustomAttributes custom = manager.getCustomAttributes();
        assertEquals("gold", custom.get("tier"));

        // Two saves of equal attributes must store different text, yet still read back as gold.
        manager.saveCustomAttributes(custom);
        String first = files.loadValue("SerranoCustom");
        manager.saveCustomAttributes(custom);
        assertNotEquals(first, files.loadValue("SerranoCustom"));
        assertEquals("gold", manager.getCustomAttributes().get("tier"));
    }

    @Test
    public void buildsOnlyWhileTheBatteryReportsCharging() throws Exception {
        BatteryStatus battery = new BatteryStatus();
        // BatteryStatus receives ACTION_BATTERY_CHANGED broadcasts and is handed to the manager as
        // its charging state.
        context.registerReceiver(battery, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        ProfileManager manager = manager();
        manager.setChargingState(battery);

        // EXTRA_PLUGGED 0 means not plugged in; idling the main looper delivers the broadcast
        // before the update runs.
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        shadowOf(Looper.getMainLooper()).idle();
        manager.updateProfile(false);
        // No profile is built while the battery is not plugged in.
        assertNull(manager.getProfile());

        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED,
                BatteryManager.BATTERY_PLUGGED_USB));
        shadowOf(Looper.getMainLooper()).idle();
        manager.updateProfile(false);
        // With USB power, the update builds, and the count of 1 shows that the earlier update did
        // not notify.
        assertEquals(1, changes.get());
    }

    @Test
    public void savesNothingWithoutRules() throws Exception {
        // Removes the rules file that setUp installed.
        new File(context.getFilesDir(), "rules").delete();
        ProfileManager manager = manager();
        manager.updateProfile(false);
        assertNull(manager.getProfile());
        // Nothing may be stored under SerranoProfile when there are no rules.
        assertNull(files.loadValue("SerranoProfile"));
    }
}
