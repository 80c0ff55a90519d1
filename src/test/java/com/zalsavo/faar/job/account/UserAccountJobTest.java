/*
 * Marks the stored user's application invalid on the server, starts the jobs, and waits until the
 * account is gone from both the server and the local user store.
 */
package com.zalsavo.faar.job.account;

import com.zalsavo.faar.FaarTestBase;
import com.zalsavo.faar.FaarWiring;

import org.junit.Test;

public class UserAccountJobTest extends FaarTestBase {

    @Test
    public void anInvalidApplicationDeletesTheAccount() throws Exception {
        FaarWiring faar = restartedWithUser();
        server.setApplicationValid(faar.userStore.getUser().getId(), false);

        faar.jobs.startJobs();

        await("account deleted", () -> server.getUsers().isEmpty() && faar.userStore.getUser() == null);
    }
}
