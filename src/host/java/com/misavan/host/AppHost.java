/*
 * Drives the app on Robolectric the way a launch on a device would. The launcher intent starts the
 * first screen, and setup takes it to resumed. The main looper then runs in step with real time,
 * so delayed posts fire and answers from other threads are delivered, and the screen's visible
 * tree is printed. The intent that screen started is then taken from the shadow application, and
 * the loop repeats until a screen starts nothing.
 */
package com.misavan.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.smtt.sdk.QbSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's part of starting the app, with Robolectric as the Android device: it starts the
 * manifest's launcher activity, lets time pass as on a device, starts each activity that the app
 * asks for from its intent, and prints which screen shows and the texts on it. The README's start
 * command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppHost {

    @Test
    public void start() throws Exception {
        // Set first, before any screen is built.
        quietTbs();
        Application app = RuntimeEnvironment.getApplication();
        // Null when the manifest has no launcher activity, and then the loop never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            // The intent names its screen by class name; a class that is not an Activity makes
            // asSubclass throw.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Four seconds of both looper time and wall time, so delayed posts fire and requests
            // answered on other threads reach the main thread.
            passTime(4000);
            System.out.println("== " + screen.getSimpleName() + (activity.isFinishing() ? " (closed)" : ""));
            print(activity.getWindow().getDecorView(), "  ");
            // Each call removes that intent from Robolectric's recorded queue; null ends the loop.
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    /** Keeps TBS from sending anything to its own servers. */
    public static void quietTbs() {
        Map<String, Object> settings = new HashMap<>();
        settings.put(QbSdk.KEY_SET_SENDREQUEST_AND_UPLOAD, "false");
        QbSdk.initTbsSettings(settings);
    }

    /** Runs the main looper with its clock in step with the wall clock. */
    public static void passTime(long millis) throws InterruptedException {
        // Real sleeps give OkHttp's threads time to answer while the looper's clock moves 10 ms
        // per step. The loop is bounded by the wall clock, so 4000 ms gives at most about 400
        // steps and the looper clock never runs ahead of real time.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /**
     * Prints visible texts and loaded web pages in tree order. The indent stays the same at every
     * depth and only gains "[tab] " below the tab widget, so everything inside a tab indicator
     * carries that mark.
     */
    private static void print(View view, String indent) {
        // A view that is not VISIBLE cuts off its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // An empty TextView prints nothing, and it is not descended into because it is not a
        // group.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            System.out.println(indent + "[page] " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + (view.getId() == android.R.id.tabs ? "[tab] " : ""));
            }
        }
    }
}
