package com.zalsavo.faar;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.drasano.backend.StandInServer;
import com.zalsavo.faar.service.ServiceCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * A fresh stand-in backend per test, the wirings the test builds, and bounded waits.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FaarTestBase {

    protected StandInServer server;
    private final List<FaarWiring> wirings = new ArrayList<FaarWiring>();

    @Before
    public final void startServer() {
        server = StandInServer.start();
    }

    @After
    public final void stopAll() {
        for (FaarWiring wiring : wirings) {
            wiring.shutdown();
        }
        server.stop();
    }

    protected final FaarWiring wiring() {
        FaarWiring wiring = new FaarWiring();
        wirings.add(wiring);
        return wiring;
    }

    /** A wiring started after an earlier one registered the user, with the job records wiped. */
    protected final FaarWiring restartedWithUser() throws Exception {
        FaarWiring first = wiring();
        answer(first.users::registerUser).value();
        awaitJobRun(first, "SyncJob");
        first.shutdown();
        wirings.remove(first);
        first.jobs.reset();
        return wiring();
    }

    protected static void awaitJobRun(FaarWiring wiring, String jobName) {
        await(jobName + " ran", () -> jobRecords(wiring.context).contains(jobName + ".lastRun"));
    }

    protected static java.util.Set<String> jobRecords(Context context) {
        return context.getSharedPreferences("com.ralrelix", Context.MODE_PRIVATE).getAll().keySet();
    }

    /** Polls for up to ten seconds, idling the main looper. */
    protected static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting: " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs an asynchronous call and waits for its answer. */
    protected static <T> Answer<T> answer(java.util.function.Consumer<ServiceCallback<T>> call) throws InterruptedException {
        Answer<T> answer = new Answer<T>();
        call.accept(answer);
        assertTrue("no answer", answer.done.await(10, TimeUnit.SECONDS));
        return answer;
    }

    /** The answer of a service call: its value, or a failure code and message. */
    protected static final class Answer<T> implements ServiceCallback<T> {
        final CountDownLatch done = new CountDownLatch(1);
        public volatile T value;
        public volatile Integer code;
        public volatile String message;

        @Override
        public void success(T result) {
            value = result;
            done.countDown();
        }

        @Override
        public void failure(int failureCode, String failureMessage) {
            code = failureCode;
            message = failureMessage;
            done.countDown();
        }

        /** The value; fails the test on a failure answer. */
        public T value() {
            if (code != null) {
                fail("failed " + code + ": " + message);
            }
            return value;
        }
    }
}
