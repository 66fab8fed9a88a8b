package com.dalsanex.android.mpm.guidedutri;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalsanex.android.mpm.guidedutri.sqlite.DatabaseHelper;
import com.dalsanex.android.mpm.guidedutri.sqlite.DatabaseMpm;
import com.dalsanex.hello.configuration.Hello;
import com.dalsanex.stubs.StubServers;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.dalsanex.android.mpm.guidedutri.request.RequestListener;
import com.dalsanex.android.mpm.guidedutri.request.ResponseObject;
import com.dalsanex.android.mpm.guidedutri.web.GetActions;
import com.dalsanex.android.mpm.guidedutri.web.GetWastes;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Runs the app's tests against the stand-in servers. The app keeps its singletons in statics,
 * which outlive Robolectric's per-test application: they are cleared after each test, as a new
 * process would have them.
 */
public abstract class AppTestCase {

    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    @AfterClass
    public static void stopServers() {
        StubServers.stop();
    }

    @After
    public void clearSingletons() throws Exception {
        clear(DatabaseHelper.class, "instance");
        clear(DatabaseMpm.class, "myBdd");
        clear(DatabaseMpm.class, "bdd");
        clear(Hello.class, "instance");
        clear(FirebaseRemoteConfig.class, "instance");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Fills the database from the sorting web service, as the first launch does. */
    public static void downloadGuide() {
        final boolean[] done = new boolean[1];
        new GetWastes(RuntimeEnvironment.getApplication(), new Listener() {
            @Override
            public void onRequestCompleted(ResponseObject response) {
                new GetActions(RuntimeEnvironment.getApplication(), new Listener() {
                    @Override
                    public void onRequestCompleted(ResponseObject response) {
                        done[0] = true;
                    }
                });
            }
        });
        idleUntil(() -> done[0]);
    }

    /** A listener for which a failure is an error. */
    public abstract static class Listener implements RequestListener {
        @Override
        public void onRequestFailed(ResponseObject response) {
            throw new AssertionError(response.exception);
        }
    }

    /** The hits the analytics tracker got. */
    public static String trackerLog() {
        StringBuilder hits = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            hits.append(item.msg).append('\n');
        }
        return hits.toString();
    }

    /** Runs the main looper until the condition holds (network answers come on other threads). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
