package com.brarovo.rappadfreestyle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.network.connectionclass.ConnectionClassManager;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.Callable;

import stubserver.RhymeServer;

/** Starts the stand-in server once and points the app at it; waits for the app's background work. */
public class TestHost {
    private static RhymeServer server;

    /** Beats are 5 s long to the simulated media player. */
    public static void setUp() throws Exception {
        if (server == null) {
            server = RhymeServer.start(0);
        }
        Util.serverUrl = "http://127.0.0.1:" + server.port();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ConnectionClassManager.getInstance().reset();
    }

    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }
}
