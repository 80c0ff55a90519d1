/*
 * Checks that the profiling controller runs the profile generator only while the
 * profile-generation setting is on, and that toggling and account deletion write that setting. The
 * generator stores its result in the rules file under one key. The test removes that key and polls
 * it to tell whether a run happened.
 */
package com.fenrirel.profiling;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.zalsavo.faar.service.profile.ProfileGenerator;
import com.zalsavo.faar.service.util.FaarPreferences;
import com.zalsavo.gojira.denali.DenaliConnection;
import com.zalsavo.gojira.denali.TestEngine;
import com.zalsavo.gojira.profile.ProfileManagerTest;
import com.zalsavo.gojira.rules.RulesFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfilingControllerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static String awaitProfile(RulesFileManager files) throws InterruptedException {
        // Polls for up to 200 × 50 ms = 10 s and returns null if the value never appears.
        for (int i = 0; i < 200 && files.loadValue("SerranoProfile") == null; i++) {
            Thread.sleep(50);
        }
        return files.loadValue("SerranoProfile");
    }

    @Test
    public void toggleRunsTheGeneratorAndAccountDeletionStopsIt() throws Exception {
        RulesFileManager files = ProfileManagerTest.installRules(context);
        DenaliConnection engine = TestEngine.start(context);
        // Because it is sticky, this AC-powered battery intent is what later reads of the battery
        // state return.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        FaarPreferences settings = new FaarPreferences(context);
        ProfilingController controller = new ProfilingController(settings, new ProfileGenerator(context, files, engine));

        controller.startProfiling();
        assertNotNull(awaitProfile(files));

        controller.onProfilingToggled(false);
        assertFalse(settings.isProfileGenerationEnabled());
        files.removeValue("SerranoProfile");
        controller.startProfiling();
        // A fixed pause rather than polling, since the expected outcome is that nothing gets
        // written.
        Thread.sleep(300);
        assertNull(files.loadValue("SerranoProfile"));

        controller.onProfilingToggled(true);
        assertTrue(settings.isProfileGenerationEnabled());
        // No startProfiling call comes before this, so switching the setting on starts the
        // generator by itself.
        assertNotNull(awaitProfile(files));

        controller.onAccountDeleted();
        assertFalse(settings.isProfileGenerationEnabled());
    }
}
