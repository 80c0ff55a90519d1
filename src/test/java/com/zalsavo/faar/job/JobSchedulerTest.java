/*
 * Checks in one run that started jobs stay idle until a user registers, that reset wipes the job
 * records, and that a second wiring on the same context runs every listed job once the user and a
 * push token exist, while a paused push job registers nothing.
 */
package com.zalsavo.faar.job;

import static org.junit.Assert.assertTrue;

import com.zalsavo.faar.FaarTestBase;
import com.zalsavo.faar.FaarWiring;

import org.junit.Test;

public class JobSchedulerTest extends FaarTestBase {

    private static final String[] EVERY_USER_FREE_JOB = {
        "ForegroundLocationJob", "ForegroundCourseJob", "MotionStateJob", "SyncJob" };

    @Test
    public void jobsRunOnlyForARegisteredApplicationInServerMode() throws Exception {
        FaarWiring first = wiring();
        first.jobs.startJobs();
        // The fixed sleep gives any wrongly started job time to leave a record before the
        // emptiness check.
        Thread.sleep(300);
        assertTrue("no jobs before a user is registered", jobRecords(first.context).isEmpty());

        answer(first.users::registerUser).value();
        for (String job : EVERY_USER_FREE_JOB) {
            awaitJobRun(first, job);
        }
        first.jobs.stopJobs();
        first.jobs.reset();
        assertTrue("reset wipes the job records", jobRecords(first.context).isEmpty());

        // A second wiring on the same application context models a restart; push is paused before
        // the token is set and before jobs start.
        FaarWiring restarted = wiring();
        restarted.jobs.pausePush();
        restarted.preferences.setPushToken("sender-1");
        restarted.jobs.startJobs();
        for (String job : EVERY_USER_FREE_JOB) {
            awaitJobRun(restarted, job);
        }
        awaitJobRun(restarted, "GlobalizationJob");
        awaitJobRun(restarted, "GetUserApplicationsJob");
        awaitJobRun(restarted, "PlaceStateJob");
        // The sleep gives the push job time to register with the server before checking that it
        // did not.
        Thread.sleep(300);
        assertTrue("the paused push job stays idle", server.getPushRegistrations().isEmpty());
    }
}
