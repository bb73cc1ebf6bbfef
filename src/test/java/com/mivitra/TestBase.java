/*
 * Provides the shared base for every Robolectric test in the app. Before each test it forces
 * AsyncTasks to run on the calling thread, clears FileProvider's static cache, and writes the
 * signed-in academy and plan preferences. startBackend() runs one local backend per JVM and points
 * the app's hosts at it. start() builds an activity with string extras and drains the main looper,
 * so a test can assert straight away on what the activity loaded, whether from a background task
 * or from posted work. The small static helpers read the latest dialog and the next started
 * activity from Robolectric's shadows.
 */
package com.mivitra;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the tests: an academy that is signed in with a plan in force (the tests write
 * the plan preferences themselves, behind the licence check), AsyncTasks run in order, and the
 * backend replacement started on this machine for the tests that need it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestBase {
    /**
     * The Robolectric application context, reset for each test.
     */
    protected Context ctx;
    /**
     * The app's preference file, which the tests fill before an activity starts and read back to
     * check what was saved.
     */
    protected SharedPreferences prefs;
    /**
     * Static so that one server serves every test class in the JVM; each test still re-points the
     * hosts at it.
     */
    private static backend.BackendServer backendServer;

    @Before
    public void signedInWithPlan() throws Exception {
        // AsyncTasks now run on the calling thread, so their results are in place when start() or
        // idle() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider caches its roots statically; each test has a new files folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so it has to be made accessible before it can be read and cleared.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Each test gets a fresh application, so the context and preferences are taken again here
        // and not kept in static fields.
        ctx = RuntimeEnvironment.getApplication();
        // Uses the same file name and mode as the app, so the app reads exactly what the test
        // writes.
        prefs = ctx.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the values are visible to any activity the test starts
        // next. The start date is in the past and the end date is far in the future, so the plan
        // counts as current.
        prefs.edit().putBoolean("my_account_session", true)
                .putString("user_plan_name", "Premium")
                .putString("user_plan_start_date", "2000-01-01")
                .putString("user_plan_end_date", "2999-12-31")
                .putString("user_code", "T1001")
                .putString("user_mobile", "9876543210")
                .putString("user_academy_name", "Test Academy")
                .putString("user_name", "Owner")
                .putString("user_id", "1")
                .putString("use_mail", "owner@academy.test")
                .putString("user_academy_address", "1 Main Road")
                .putString("whatsapp", "com.whatsapp").commit();
    }

    /** Starts the backend replacement on a free local port and points the app's hosts at it. */
    protected static void startBackend() throws Exception {
        // The server is started only once. Later calls reuse it and its temporary data folder.
        if (backendServer == null) {
            File data = Files.createTempDirectory("backend").toFile();
            // Port 0 lets the system choose a free port, which port() then reports.
            backendServer = backend.BackendServer.start(0, data);
        }
        // This is set on every call because offline() overwrites the same property. A test that
        // wants to be offline must therefore call offline() after startBackend().
        System.setProperty("tcms.backend", "http://127.0.0.1:" + backendServer.port());
        backend.BackendRedirect.install();
    }

    protected <T extends Activity> T start(Class<T> type, String... extras) {
        Intent intent = new Intent(ctx, type);
        // Extras are read in key and value pairs. With an odd count the last key is ignored: for
        // three strings only i=0 runs, because 2+1 is not less than 3.
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs the work the activity posted while starting up, such as results handed back from
        // background tasks.
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Dialog dialog() {
        // Returns the dialog shown most recently, whichever screen showed it.
        return ShadowDialog.getLatestDialog();
    }

    protected static Intent nextStarted(Activity activity) {
        // Each call takes the next started intent off the shadow's queue, so a second call returns
        // a later one, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }
}
