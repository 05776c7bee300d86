/*
 * Gives every test a way to start MainActivity like a launch and to restart it by sending the
 * process to the background and back. It also tears down afterwards so the next test finds the
 * process lifecycle stopped and free of this app's observer. Tests call start, read the shared
 * "Preferencias" preferences and advance the main looper clock with idle.
 */
package org.welveto.simpletapmetronome;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import java.time.Duration;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as a user does: the launcher activity of the manifest, in MyApplication, with the
 * ProcessLifecycleOwner provider that the host would create.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Null until the first start in a test; finish uses it to tear the activity down.
     */
    ActivityController<MainActivity> controller;

    /** Starts the app, or, when it runs, leaves it (the process goes to the background) and starts it again. */
    MainActivity start() {
        if (controller == null) {
            // Runs once per test, before the first activity, so ProcessLifecycleOwner is set up
            // and sees the activity's lifecycle.
            Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        } else {
            controller.pause().stop().destroy();
            // Advances the clock so ProcessLifecycleOwner's delayed background events fire before
            // the next start.
            idle(1000);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    static SharedPreferences preferencias() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
    }

    static void idle(long millis) {
        // Moves Robolectric's paused main looper clock forward and runs whatever comes due;
        // idle(0) runs only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The process lifecycle is one for all tests: leave it in the background, with no observer of this app. */
    @After
    public void finish() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        idle(1000);
        // ProcessLifecycleOwner outlives each test's application, so the manager's observer is
        // removed here.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(
                ((MyApplication) RuntimeEnvironment.getApplication()).appOpenManager);
    }
}
