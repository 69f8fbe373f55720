/*
 * Drives the booth screen under Robolectric against TestHost's rhyme server. It covers opening
 * with a topic, a beat and a rhyme grid; playing and stopping a beat with the take logged;
 * changing topics by tap and countdown; and going offline and back. Fetches arrive on a background
 * executor, so the tests wait with waitUntil and move the main looper's clock with idle.
 */
package com.brarovo.rappadfreestyle.ui;

import static com.brarovo.rappadfreestyle.TestHost.idle;
import static com.brarovo.rappadfreestyle.TestHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.brarovo.rappadfreestyle.R;
import com.brarovo.rappadfreestyle.TestHost;
import com.brarovo.rappadfreestyle.Topics;
import com.brarovo.rappadfreestyle.libclasses.TwoWayGridView;
import com.google.android.exoplayer.util.PlayerControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BoothActivityTest {
    private BoothActivity activity;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        // idle runs the main-looper work posted during setup before each test reads the screen.
        activity = Robolectric.buildActivity(BoothActivity.class).setup().get();
        idle(10);
    }

    @After
    public void tearDown() throws Exception {
        TestHost.tearDown();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private PlayerControl player() {
        // Reads the private playerControl field; it is null when the activity made no player, as
        // when offline.
        return ReflectionHelpers.getField(activity, "playerControl");
    }

    @Test
    public void opensWithTopicTestBeatGridsAndHiddenAd() throws Exception {
        assertTrue(text(R.id.current_word).length() > 0);
        assertEquals("Test Beast", text(R.id.song_name));
        assertFalse(player().isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        TwoWayGridView rhymes = (TwoWayGridView) activity.findViewById(R.id.words_grid);
        // Rhymes come from a background fetch, so the test waits for the adapter, then lets the
        // grid lay out before asking which cells show.
        waitUntil(() -> rhymes.getAdapter() != null);
        idle(500);
        assertTrue(rhymes.isShown() && rhymes.getLastVisiblePosition() >= 0);
    }

    @Test
    public void playStartsBeatThenStopsItAndLogsTheTake() {
        activity.findViewById(R.id.play_button).performClick();
        idle(2000);
        // TestHost makes each beat 5 s long, so 2 s of play ends at 2000 ms or more without
        // reaching the end.
        assertTrue(player().getCurrentPosition() >= 2000);
        activity.findViewById(R.id.play_button).performClick();
        idle(2000);
        String log = ShadowLog.getLogsForTag("booth").toString();
        // The booth log records the take's file URI, the stop position, and the beat's https
        // address.
        assertTrue(log.contains("Record file: file:") && log.contains("Pos : 2") && log.contains("Song URL: https://"));
        int stoppedAt = player().getCurrentPosition();
        idle(1000);
        // An unchanged position a second later shows that the second tap stopped playback.
        assertEquals(stoppedAt, player().getCurrentPosition());
    }

    @Test
    public void topicTapCountdownAndBackWorkAsOnTheMainScreen() {
        String first = text(R.id.current_word);
        activity.findViewById(R.id.current_word).performClick();
        String second = text(R.id.current_word);
        assertNotEquals(first, second);
        // Just over 15 s of looper time lets the topic countdown run out and change the word.
        idle(15100);
        assertNotEquals(second, text(R.id.current_word));
        activity.onBackPressed();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensOfflineWithCachedTopicAndPlayTopicTapAndCountdownStillWork() throws Exception {
        TwoWayGridView rhymes = (TwoWayGridView) activity.findViewById(R.id.words_grid);
        // Waiting until the current word is cached gives the offline activity built next a topic
        // to show.
        waitUntil(() -> rhymes.getAdapter() != null && Topics.currentWordInCache());
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(BoothActivity.class).setup().get();
        activity.findViewById(R.id.play_button).performClick();
        // Offline, Play makes no player.
        assertNull(player());
        activity.findViewById(R.id.current_word).performClick();
        assertTrue(Topics.currentWordInCache());
        idle(15100);
        // Both the tap and the countdown pick words from the cache while offline.
        assertTrue(Topics.currentWordInCache());
    }

    @Test
    public void offlineStopsBeatAndReconnectShowsNewWord() throws Exception {
        activity.findViewById(R.id.play_button).performClick();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With the network gone, a second's idle lets the activity stop the beat, and its position
        // then stays put.
        shadowOf(cm).setActiveNetworkInfo(null);
        idle(1000);
        int stoppedAt = player().getCurrentPosition();
        idle(2000);
        assertEquals(stoppedAt, player().getCurrentPosition());
        String offlineWord = text(R.id.current_word);
        // Restoring the saved network brings a new word and a lines fetch that fills the lines
        // grid.
        shadowOf(cm).setActiveNetworkInfo(network);
        idle(1000);
        assertNotEquals(offlineWord, text(R.id.current_word));
        TwoWayGridView lines = (TwoWayGridView) activity.findViewById(R.id.lines_grid);
        waitUntil(() -> lines.getAdapter() != null);
    }
}
