/*
 * Drives the app's start in Robolectric the way the launcher does it. launch() resolves the
 * launcher intent, start() builds and sets up the named activity and records its controller, and
 * next() lets the main looper run, checks which activity the current one started and builds that
 * one in turn. The tests seed or read the splash's shared preferences to choose the licence path.
 * One test instead uses Phone to rebuild the main screen and compare the program-mode handler
 * count before and after.
 */
package com.talnelia.ssa;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.talnelia.ssa.fragments.GraphScreenFragment;
import com.talnelia.ssa.host.Phone;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.managers.ProgramModeManager;
import com.talnelia.ssa.menu.fragments.menuFragments.MenuFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start as the launcher does it: splash, licence on a first start, then the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application _app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> _started = new ArrayList<>();

    @After
    public void closeTheApp() {
        for (ActivityController<? extends Activity> controller : _started) {
            controller.pause().stop().destroy();
        }
    }

    /** A first start shows the licence; Accept records its version and opens the main screen. */
    @Test
    public void firstStartAcceptsLicenceAndOpensMainScreen() {
        Activity licence = next(launch(), LicenseAgreementActivity.class);

        licence.findViewById(R.id.acceptLicenseButton).performClick();
        AppCompatActivity main = (AppCompatActivity) next(licence, MainActivity.class);

        // The default "" makes the check fail when Accept stored nothing under the key.
        assertEquals(_app.getString(R.string.current_license_version), _app
                .getSharedPreferences(SplashScreenActivity.FILE_NAME, Context.MODE_PRIVATE)
                .getString("acceptedLicenses", ""));
        Fragment graph = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        assertTrue(graph instanceof GraphScreenFragment);
        // The drawer's first page is the one whose model id is "Root".
        assertEquals("Root", ((MenuFragment) page).model.id);
    }

    /** Once the current licence is accepted, the splash goes straight to the main screen. */
    @Test
    public void laterStartGoesStraightToMainScreen() {
        // commit() writes synchronously, so the splash launched next already reads the accepted
        // version.
        _app.getSharedPreferences(SplashScreenActivity.FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString("acceptedLicenses", _app.getString(R.string.current_license_version)).commit();

        next(launch(), MainActivity.class);
    }

    /** Decline ends the app's process. */
    @Test
    public void declineEndsTheApp() {
        Activity licence = next(launch(), LicenseAgreementActivity.class);
        // Phone.exit turns the app's exit call into the status it passed; Decline is expected to
        // exit with 1.
        assertEquals(1, Phone.exit(() -> licence.findViewById(R.id.notAcceptLicenseButton).performClick()));
    }

    /** A main screen built again, as on a turn of the phone, takes the old screen's program-mode handlers (its own, its graph's, its pages') off. */
    @Test
    public void recreatedMainScreenLeavesNoProgramModeHandlerOfTheOldOne() throws Exception {
        Phone phone = new Phone();
        phone.start();
        // This is the manager's own list object, so its size after the rebuild reflects handlers
        // removed and added since.
        List<Handler> handlers = ReflectionHelpers.getField(ProgramModeManager.getInstance(), "_programModeChangeHandlers");
        int count = handlers.size();
        phone.controller.recreate();
        // After recreate() the controller holds the new activity, and run() frames the window of
        // whatever main points at.
        phone.main = phone.controller.get();
        // The condition is never true, so this just lets 500 ms of looper, thread and GL work pass
        // in 50 ms steps.
        phone.run(500, () -> false);
        try {
            assertEquals(count, handlers.size());
        } finally {
            phone.close();
        }
    }

    private Activity launch() {
        Intent intent = _app.getPackageManager().getLaunchIntentForPackage(_app.getPackageName());
        return start(intent);
    }

    private Activity start(Intent intent) {
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            _started.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            // An unknown class name fails the test rather than being declared by every caller.
            throw new AssertionError(e);
        }
    }

    private Activity next(Activity current, Class<? extends Activity> expected) {
        // Work the current activity posted with a delay of up to 300 ms runs before its started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The started intent is taken off the shadow's queue, so each call sees the next activity
        // started.
        Intent intent = shadowOf(current).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(intent);
    }
}
