package com.talnelia.ssa.host;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.view.menu.MenuView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.talnelia.ssa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part when the app is started with ./run-app.sh (not a test: surefire runs it only
 * when the start command names it). It starts the launcher activity of the manifest with the
 * launcher intent, follows every activity the app starts, lets the main looper and the app's own
 * timers run, prints each screen's visible texts and saves a PNG of it under target/screens/.
 * On the licence screen it presses Accept, or Decline with -Dhost.licence=decline; on the main
 * screen it opens the drawer with the action-bar menu button and closes it again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h768dp-land-mdpi")
public class PhoneHost {
    private static final File SCREENS = new File("target/screens");
    private int _screenIndex;
    private Bitmap _frame;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A phone with Bluetooth switched on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> previous = null;
        while (intent != null) {
            ActivityController<? extends Activity> controller = launch(intent);
            if (previous != null) {
                previous.pause().stop().destroy();
            }
            previous = controller;
            Activity activity = controller.get();
            runUntilNextActivity(activity, 100);
            show(activity, "");
            intent = runUntilNextActivity(activity, 3000);
            if (intent != null) {
                continue;
            }
            if (activity.findViewById(R.id.acceptLicenseButton) != null) {
                boolean decline = "decline".equals(System.getProperty("host.licence"));
                if (decline) {
                    Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                        @Override
                        public void run() {
                            System.out.println("host: the app ended its process");
                        }
                    }));
                }
                press(activity.findViewById(decline ? R.id.notAcceptLicenseButton : R.id.acceptLicenseButton),
                        decline ? "Decline" : "Accept");
                intent = runUntilNextActivity(activity, 3000);
            } else if (activity.findViewById(R.id.action_bar_menu) != null) {
                press(activity.findViewById(R.id.action_bar_menu), "the menu button");
                runUntilNextActivity(activity, 1500);
                show(activity, "-drawer-open");
                press(activity.findViewById(R.id.action_bar_menu), "the menu button");
                runUntilNextActivity(activity, 1500);
                show(activity, "-drawer-closed");
            }
        }
    }

    private ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("host: starting " + type.getSimpleName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Lets the main looper and the app's timers run in real time for up to the given time; returns
     * the intent of the next activity the app starts, or null.
     */
    private Intent runUntilNextActivity(Activity activity, long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawFrame(activity.getWindow().getDecorView());
            Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    private void press(View view, String label) {
        System.out.println("host: the user presses " + label);
        view.performClick();
    }

    private void show(Activity activity, String suffix) throws IOException {
        String name = activity.getClass().getSimpleName();
        System.out.println("screen: " + name + suffix);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        SCREENS.mkdirs();
        Bitmap bitmap = drawFrame(root);
        File file = new File(SCREENS, String.format("%02d-%s%s.png", ++_screenIndex, name, suffix));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file.getPath());
    }

    /**
     * The display's refresh: draws the window once, which also advances the views' scroll
     * animations (the drawer slides as it is drawn).
     */
    private Bitmap drawFrame(View root) {
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return null;
        }
        if (_frame == null || _frame.getWidth() != root.getWidth() || _frame.getHeight() != root.getHeight()) {
            _frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        }
        _frame.eraseColor(0);
        root.draw(new Canvas(_frame));
        return _frame;
    }

    private void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof MenuView.ItemView) {
            int id = ((MenuView.ItemView) view).getItemData().getItemId();
            System.out.println("  menu item: " + view.getResources().getResourceEntryName(id));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            String html = shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
            System.out.println("  web: " + html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
