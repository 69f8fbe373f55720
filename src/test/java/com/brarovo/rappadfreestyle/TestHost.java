package com.brarovo.rappadfreestyle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.nineoldandroids.animation.ValueAnimator;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import stubserver.RhymeServer;

/** Starts the stand-in server once and points the app at it; drives the main looper. */
public class TestHost {
    private static RhymeServer server;
    private static ExecutorService tasks;

    /** Beats last 5 s to the simulated media player. */
    public static void setUp() throws Exception {
        if (server == null) {
            server = RhymeServer.start(0);
        }
        Util.serverUrl = "http://127.0.0.1:" + server.port();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ConnectionClassManager.getInstance().reset();
        // The host empties the looper between tests but not the animation library's static lists;
        // animations left in them keep new ones from being given frames.
        ValueAnimator.clearAllAnimations();
        // Background work runs one task at a time, as AsyncTask runs it, on this test's own thread.
        tasks = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    /** Lets this test's background fetches end before the host resets, so none lands in the next. */
    public static void tearDown() throws InterruptedException {
        tasks.shutdown();
        tasks.awaitTermination(30, TimeUnit.SECONDS);
    }

    /** Waits for background fetches, running what they post to the main thread. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
        idle(1000);
    }

    /** The shown view with this text, or null. */
    public static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
