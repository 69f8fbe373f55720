/*
 * Checks app parts one at a time under Robolectric, against the rhyme server that TestHost starts
 * and points Util at. It covers topic rounds and the offline topic cache, the recorder's settings
 * and repeated stop, case-blind list lookup, Util's caching and error paths, the pausable
 * countdown's timing, and when the rate dialog comes back. setUp and tearDown bracket each test,
 * so background fetches end before the next test begins.
 */
package com.brarovo.rappadfreestyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.brarovo.rappadfreestyle.libclasses.CountDownTimerPausable;
import com.brarovo.rappadfreestyle.libclasses.CustomArrayList;
import com.brarovo.rappadfreestyle.libclasses.RateThisApp;
import com.brarovo.rappadfreestyle.ui.FreestyleActivity;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        TestHost.tearDown();
    }

    /**
     * Sorted, so two rounds compare equal whatever order the topics came in.
     */
    private List<String> nextTopics(Topics topics, int count) {
        List<String> picked = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            picked.add(topics.getNextTopic());
        }
        Collections.sort(picked);
        return picked;
    }

    @Test
    public void topicsComeWithoutRepeatsThenAfreshAndOfflineFromTheKeptCache() throws Exception {
        // One round is as many topics as the asset file has lines.
        int lines = (int) new BufferedReader(new InputStreamReader(context.getAssets().open("freestyle_topics.txt"))).lines().count();
        Topics topics = new Topics(context);
        List<String> round = nextTopics(topics, lines);
        assertTrue(round.containsAll(Arrays.asList("Summer", "Flame", "Valley")));
        // The second round equals the first, so each topic comes once per round and then the set
        // starts again.
        assertEquals(round, nextTopics(topics, lines));

        // Without an active network, the next topic is still one of the round's.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(round.contains(topics.getNextTopic()));
        Topics.addWordToCache("Sky");
        // A fresh Topics, still offline, gives the word just added to the cache.
        assertEquals("Sky", new Topics(context).getNextTopic());
    }

    @Test
    public void recorderRecordsToItsFileAndStopsSafelyTwice() throws Exception {
        File file = new File(context.getCacheDir(), "take.mp4");
        RapRecorder recorder = new RapRecorder(context, file);
        recorder.startRecording();
        ShadowMediaRecorder shadow = shadowOf(recorder.audioRecorder);
        // Gives the recording time to begin before the shadow's state is read.
        Thread.sleep(200);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(file.getAbsolutePath(), shadow.getOutputPath());
        assertTrue(shadow.getAudioEncodingBitRate() >= 64000);
        recorder.stopAndFlush();
        // A second stop on a released recorder must not throw.
        recorder.stopAndFlush();
        assertTrue(recorder.isRecorderReleased());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
    }

    @Test
    public void customArrayListContainsIgnoresCase() {
        CustomArrayList list = new CustomArrayList(Arrays.asList("Night", "Light"));
        assertTrue(list.contains("NIGHT"));
        // Case is ignored but spelling isn't, so a word that differs by one letter isn't found.
        assertFalse(list.contains("fight"));
    }

    @Test
    public void utilCachesRhymedWordsAndPassesServerErrorsOn() throws Exception {
        Topics.addWordToCache("Sky");
        assertFalse(Util.getNewRhymingWords("night").isEmpty());
        Util.getNewRhymingWords("xqzt");
        Topics.currentTopic = "night";
        // night got rhymes and so was cached; xqzt got none and wasn't.
        assertTrue(Topics.currentWordInCache());
        Topics.currentTopic = "xqzt";
        assertFalse(Topics.currentWordInCache());

        // With ids 1 to 10 ignored the server answers 404, which getNewBeat turns into null.
        assertNull(Util.getNewBeat(new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10)),
                new ArrayList<>(Arrays.asList("chill"))));
        String server = Util.serverUrl;
        // The extra path segment makes the request miss, so get throws FileNotFoundException.
        Util.serverUrl = server + "/missing";
        try {
            Util.getNewRhymingLines("night");
            fail();
        } catch (FileNotFoundException expected) {
        }
        // The # turns the appended path and query into a URL fragment, so the request fetches the
        // image, whose body isn't a JSON array.
        Util.serverUrl = server + "/art/cover.png#";
        try {
            Util.getNewRhymingWords("night");
            fail();
        } catch (JSONException expected) {
        }
        // Nothing answers at this address, so connecting fails and the IOException reaches the
        // caller.
        Util.serverUrl = "http://127.0.0.1:9";
        try {
            Util.getNewBeat(new ArrayList<Integer>(), new ArrayList<>(Arrays.asList("chill")));
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void countdownResumesWithTimeLeftAndCancelStopsIt() {
        final int[] finished = {0};
        CountDownTimerPausable timer = new CountDownTimerPausable(1000, 100) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                finished[0]++;
            }
        };
        timer.start();
        // At 600 ms, pause stores 400 ms. The 5000 ms idle while paused doesn't count, so after
        // resuming 300 ms isn't enough but 500 ms is.
        TestHost.idle(600);
        timer.pause();
        TestHost.idle(5000);
        timer.start();
        TestHost.idle(300);
        assertEquals(0, finished[0]);
        TestHost.idle(200);
        assertEquals(1, finished[0]);

        CountDownTimerPausable cancelled = new CountDownTimerPausable(1000, 100) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                finished[0]++;
            }
        };
        cancelled.start();
        // Cancelling before the looper runs removes the posted first tick, so the count stays at
        // 1.
        cancelled.cancel();
        TestHost.idle(2000);
        assertEquals(1, finished[0]);
    }

    @Test
    public void rateDialogLaterAsksAgainAndNoThanksStopsIt() {
        // An install date of zero and four starts, written synchronously with commit, make the
        // dialog show on setup.
        context.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE).edit()
                .putLong("install_date", 0).putInt("launch_times", 4).commit();
        Robolectric.buildActivity(FreestyleActivity.class).setup();
        // Later sets no flag, so the next activity shows the dialog again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(FreestyleActivity.class).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestHost.idle(10);
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(FreestyleActivity.class).setup();
        // After No, thanks, the opt-out flag keeps the dialog from showing.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
