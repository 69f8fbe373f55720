/*
 * Exercises the main freestyle screen under Robolectric, with a fresh activity built in setUp for
 * every test and TestHost undone in tearDown. The tests steer time with TestHost's idle and
 * waitUntil, and they read private activity fields such as playerControl, beatIgnoreIds,
 * currentBeat, beatTags and asyncBeatGetter by reflection. Network loss is faked through the
 * shadow ConnectivityManager. Most timing checks bracket the topic countdown, with one assertion
 * just before the expected moment and one just after it. Two helpers stand in for user input:
 * settle steps the sliding panel's animation, and moveByUser fakes a seek bar drag by calling the
 * bar's listener directly.
 */
package com.brarovo.rappadfreestyle.ui;

import static com.brarovo.rappadfreestyle.TestHost.findText;
import static com.brarovo.rappadfreestyle.TestHost.idle;
import static com.brarovo.rappadfreestyle.TestHost.touch;
import static com.brarovo.rappadfreestyle.TestHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brarovo.rappadfreestyle.Beat;
import com.brarovo.rappadfreestyle.ButtonReceiver;
import com.brarovo.rappadfreestyle.R;
import com.brarovo.rappadfreestyle.TestHost;
import com.brarovo.rappadfreestyle.Topics;
import com.brarovo.rappadfreestyle.libclasses.TwoWayGridView;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.google.android.exoplayer.util.PlayerControl;
import com.gc.materialdesign.views.ProgressBarDeterminate;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FreestyleActivityTest {
    /**
     * Kept so that a test can drive later lifecycle steps itself, as
     * leavingPausesBeatSavesRecordingAndCancelsBeatFetch does with pause().
     */
    private ActivityController<FreestyleActivity> controller;
    private FreestyleActivity activity;

    @Before
    public void setUp() throws Exception {
        // TestHost.setUp runs before the activity is built, so whatever it prepares is in place
        // for onCreate.
        TestHost.setUp();
        // setup() takes the activity through create, start and resume to a visible window, so
        // every test starts from a launched screen.
        controller = Robolectric.buildActivity(FreestyleActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        TestHost.tearDown();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the activity has set its private playerControl field, then idles 10 ms so that
     * listener calls the player has already posted to the main looper run before the test uses it.
     */
    private PlayerControl player() throws Exception {
        waitUntil(() -> ReflectionHelpers.getField(activity, "playerControl") != null);
        idle(10);
        return ReflectionHelpers.getField(activity, "playerControl");
    }

    /**
     * Returns the activity's own list by reference, so ids a test adds to it are seen by the
     * activity too.
     */
    private ArrayList<Integer> playedIds() {
        return ReflectionHelpers.getField(activity, "beatIgnoreIds");
    }

    /** Runs the panel's slide, frame by frame as the display would, and checks where it stops. */
    private static void settle(SlidingUpPanelLayout panel, PanelState expected) {
        // Only expansion is started here; for COLLAPSED, the caller's action (a grid tap or a back
        // press) must already have begun the slide.
        if (expected == PanelState.EXPANDED) {
            panel.setPanelState(expected);
        }
        // computeScroll advances the panel's settle step; the loop allows up to 100 frames of 16
        // ms, about 1.6 s, and stops as soon as the expected state is reached.
        for (int frame = 0; frame < 100 && panel.getPanelState() != expected; frame++) {
            idle(16);
            panel.computeScroll();
        }
        // If 100 frames pass without reaching the state, this fails and reports the state the
        // panel stopped in.
        assertEquals(expected, panel.getPanelState());
    }

    private static void clickDialogButton(int which) {
        // Presses the button on whichever AlertDialog was shown last, then idles 10 ms so the
        // click's follow-up work runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle(10);
    }

    private void moveByUser(int seekBarId, int value) {
        SeekBar seekBar = (SeekBar) activity.findViewById(seekBarId);
        // Calls the bar's registered listener with fromUser set to true, as a finger drag would,
        // instead of sending touch events; if the bar is the stub Slider, that listener is the
        // stub's own and forwards the value to its value listener.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, value, true);
    }

    @Test
    public void opensWithTopicNotificationAndHiddenAd() throws Exception {
        // Waits for GONE instead of checking once, because the ad view is not yet hidden when
        // setup() returns.
        waitUntil(() -> activity.findViewById(R.id.adView).getVisibility() == View.GONE);
        assertTrue(text(R.id.current_word).length() > 0);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The topic notification is expected to be posted during launch under
        // ButtonReceiver.NOTIFICATION_ID.
        assertNotNull(shadowOf(nm).getNotification(ButtonReceiver.NOTIFICATION_ID));
    }

    @Test
    public void introWalkthroughShowsOnlyOnFirstLaunch() {
        // One second lets the walkthrough appear before its first hint is looked up.
        idle(1000);
        View decor = activity.getWindow().getDecorView();
        assertNotNull(findText(decor, "Click here to switch topics on the fly"));
        // Two Next presses and a tap on the last hint's text end the walkthrough; each step gets a
        // second to update the window.
        for (String dismiss : Arrays.asList("Next", "Next", "Click this text to start freestyling!")) {
            findText(decor, dismiss).performClick();
            idle(1000);
        }
        assertNull(findText(decor, "Click this text to start freestyling!"));
        // A second launch in the same test shares the app's saved state, so its walkthrough must
        // not appear.
        FreestyleActivity next = Robolectric.buildActivity(FreestyleActivity.class).setup().get();
        idle(1000);
        assertNull(findText(next.getWindow().getDecorView(), "Click here to switch topics on the fly"));
    }

    @Test
    public void rateDialogShowsOnceInstalledThreeDaysAndLaunchedFiveTimes() {
        // Backdating the install date by three days meets the age rule; the activity built in
        // setUp counts as launch 1.
        activity.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE).edit()
                .putLong("install_date", System.currentTimeMillis() - Duration.ofDays(3).toMillis()).commit();
        // Launches 2 to 4 must show no rate dialog; the fifth launch must show it.
        for (int launch = 2; launch <= 4; launch++) {
            Robolectric.buildActivity(FreestyleActivity.class).setup();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        Robolectric.buildActivity(FreestyleActivity.class).setup();
        assertEquals(activity.getString(R.string.rate_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void countdownShowsNextTopicAndTimeBarCountsUp() {
        String first = text(R.id.current_word);
        ProgressBarDeterminate timeBar = (ProgressBarDeterminate) activity.findViewById(R.id.time_bar);
        // Timeline from launch: the progress read at 5 s must have grown by 5000 (±2) by 10 s, so
        // the bar counts milliseconds. The topic is unchanged at 10 s and changed by 15.1 s, which
        // pins the default interval between those two times.
        idle(5000);
        int progress = timeBar.getProgress();
        idle(5000);
        assertEquals(progress + 5000, timeBar.getProgress(), 2);
        assertEquals(first, text(R.id.current_word));
        idle(5100);
        assertNotEquals(first, text(R.id.current_word));
    }

    @Test
    public void tapOnTopicShowsNextTopic() {
        String first = text(R.id.current_word);
        // A tap changes the topic at once, without any idling.
        activity.findViewById(R.id.current_word).performClick();
        assertNotEquals(first, text(R.id.current_word));
    }

    @Test
    public void fillsGridsWithRhymesAndLines() throws Exception {
        TwoWayGridView rhymes = (TwoWayGridView) activity.findViewById(R.id.words_grid);
        TwoWayGridView lines = (TwoWayGridView) activity.findViewById(R.id.lines_grid);
        // The adapters are set some time after launch; the extra 500 ms lets the grids lay out, so
        // a last visible position of at least 0 means at least one child is shown.
        waitUntil(() -> rhymes.getAdapter() != null && lines.getAdapter() != null);
        idle(500);
        assertTrue(rhymes.isShown() && rhymes.getLastVisiblePosition() >= 0);
        assertTrue(lines.isShown() && lines.getLastVisiblePosition() >= 0);
    }

    @Test
    public void gridTapPagesForwardAndWrapsDragDoesNothingOpenPanelOnlyCloses() throws Exception {
        TwoWayGridView grid = (TwoWayGridView) activity.findViewById(R.id.words_grid);
        waitUntil(() -> grid.getAdapter() != null);
        // The test needs a topic with more than 8 rhymes. It taps through up to 40 topics to find
        // one, waiting each time for the grid to receive a new adapter.
        for (int i = 0; i < 40 && grid.getAdapter().getCount() <= 8; i++) {
            Object shown = grid.getAdapter();
            activity.findViewById(R.id.current_word).performClick();
            waitUntil(() -> grid.getAdapter() != shown);
        }
        idle(500);
        // A down and a move must not scroll the grid. Only the up that ends the tap pages it, by
        // exactly one screen width, for example from 0 to widthPixels.
        touch(grid, MotionEvent.ACTION_DOWN);
        touch(grid, MotionEvent.ACTION_MOVE);
        assertEquals(0, grid.getScrollX());
        touch(grid, MotionEvent.ACTION_UP);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screenWidth, grid.getScrollX());

        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
        // While the panel is open, a tap on the grid only collapses it and leaves the page where
        // it was.
        settle(panel, PanelState.EXPANDED);
        touch(grid, MotionEvent.ACTION_UP);
        settle(panel, PanelState.COLLAPSED);
        assertEquals(screenWidth, grid.getScrollX());

        // Further taps page forward until the last page wraps back to scroll 0; 20 taps bound the
        // loop.
        for (int i = 0; i < 20 && grid.getScrollX() != 0; i++) {
            touch(grid, MotionEvent.ACTION_UP);
        }
        assertEquals(0, grid.getScrollX());
    }

    @Test
    public void sliderSetsSecondsBetweenTopicsAndRestartsCountdown() {
        String first = text(R.id.current_word);
        // Ten seconds into the default countdown, the user picks 20 s. The topic holds at 29 s
        // from launch and changes by 30.1 s, so the new interval counts from the slider move, not
        // from launch.
        idle(10000);
        moveByUser(R.id.timer_seekbar, 20);
        assertEquals("Time Between Topics (20s)", text(R.id.timeBetweenTopicsText));
        idle(19000);
        assertEquals(first, text(R.id.current_word));
        idle(1100);
        assertNotEquals(first, text(R.id.current_word));
    }

    @Test
    public void textPauseKeepsTimeLeftAndFlipsIcon() {
        String first = text(R.id.current_word);
        // Paused 5 s in, the topic then survives 30 s of pause plus 9.5 s of play (14.5 s of
        // running time) and changes by 15.1 s, so time spent paused is not counted; each tap also
        // swaps the leading glyph of the label.
        idle(5000);
        activity.findViewById(R.id.textPlayPause).performClick();
        assertTrue(text(R.id.textPlayPause).startsWith("\uf04b"));
        idle(30000);
        activity.findViewById(R.id.textPlayPause).performClick();
        assertTrue(text(R.id.textPlayPause).startsWith("\uf04c"));
        idle(9500);
        assertEquals(first, text(R.id.current_word));
        idle(600);
        assertNotEquals(first, text(R.id.current_word));
    }

    @Test
    public void playsBeatsSkippingPlayedOnesAndLoadsNextWhenOneEnds() throws Exception {
        assertTrue(player().isPlaying());
        String first = text(R.id.song_name);
        assertNotEquals("Click/Drag up here to set options", first);
        ImageView artwork = (ImageView) activity.findViewById(R.id.album_pic);
        // The artwork needs real time as well as looper time, so each of up to 100 frames also
        // sleeps 10 ms.
        for (int frame = 0; frame < 100 && artwork.getDrawable() == null; frame++) {
            Thread.sleep(10);
            idle(16);
        }
        assertNotNull(artwork.getDrawable());
        Beat beat = ReflectionHelpers.getField(activity, "currentBeat");
        // Opens the current beat's download URL and expects the server behind it to report a WAV
        // content type.
        assertEquals("audio/wav", new URL(beat.getDownloadUrl()).openConnection().getContentType());
        // The test expects the first beat to end within 5.1 s and a different beat to follow,
        // leaving two distinct ids in the played list.
        idle(5100);
        waitUntil(() -> playedIds().size() == 2);
        assertNotEquals(playedIds().get(0), playedIds().get(1));
        assertTrue(player().isPlaying());

        // With ids 1 to 10 also marked as played, a skip must leave the played list holding
        // exactly one id.
        playedIds().addAll(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10));
        activity.findViewById(R.id.ff_button).performClick();
        waitUntil(() -> playedIds().size() == 1);
    }

    @Test
    public void categoryToggleRemovesAndAddsItsTagAndClearsSkipList() throws Exception {
        player();
        View sad = activity.findViewById(R.id.toggle_sad);
        // The tag list is read once, and the same live list is checked after each tap.
        ArrayList<String> tags = ReflectionHelpers.getField(activity, "beatTags");
        // Turning the sad category off removes its tag, swaps the leading glyph and empties the
        // played list; turning it back on restores the tag and glyph and gives the button the
        // regular colour.
        sad.performClick();
        assertFalse(tags.contains("sad"));
        assertTrue(text(R.id.toggle_sad).startsWith("\uf10c"));
        assertTrue(playedIds().isEmpty());
        sad.performClick();
        assertTrue(tags.contains("sad"));
        assertTrue(text(R.id.toggle_sad).startsWith("\uf00c"));
        assertEquals(activity.getColor(R.color.colorButtonReg), ((ColorDrawable) sad.getBackground()).getColor());
    }

    @Test
    public void playPausePausesBeatAndCountdownTogether() throws Exception {
        PlayerControl player = player();
        String word = text(R.id.current_word);
        // One tap pauses both the beat and the topic countdown: the topic must hold for 20 s, and
        // after resuming it must change by 15.1 s.
        activity.findViewById(R.id.play_button).performClick();
        assertFalse(player.isPlaying());
        idle(20000);
        assertEquals(word, text(R.id.current_word));
        activity.findViewById(R.id.play_button).performClick();
        assertTrue(player.isPlaying());
        idle(15100);
        assertNotEquals(word, text(R.id.current_word));
    }

    @Test
    public void skipLoadsNextBeat() throws Exception {
        player();
        // A skip adds the next beat's id to the played list, making two.
        activity.findViewById(R.id.ff_button).performClick();
        waitUntil(() -> playedIds().size() == 2);

        // With no active network, a fresh activity is launched and its skip button pressed; the
        // test only expects it to still show a topic.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FreestyleActivity offline = Robolectric.buildActivity(FreestyleActivity.class).setup().get();
        offline.findViewById(R.id.ff_button).performClick();
        assertTrue(((TextView) offline.findViewById(R.id.current_word)).getText().length() > 0);
    }

    @Test
    public void seekBarFollowsBeatAndDraggingSeeks() throws Exception {
        PlayerControl player = player();
        // After 2 s of play, the position bar must show at least 1000 ms.
        idle(2000);
        assertTrue(((SeekBar) activity.findViewById(R.id.media_seek)).getProgress() >= 1000);
        moveByUser(R.id.media_seek, 4000);
        // idle(0) runs work already posted, so the seek reaches the player before its position is
        // read.
        idle(0);
        assertEquals(4000, player.getCurrentPosition());
    }

    @Test
    public void recordsAfterWarningAndSharesTheTake() {
        View record = activity.findViewById(R.id.recordButton);
        // The first tap asks for permissions, and index 1 of that request must be RECORD_AUDIO.
        record.performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);
        // A result for request code 1 with audio denied must not lead to the recording warning
        // dialog.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With both permissions granted, each tap shows a warning: Cancel leaves the recorder
        // released, OK starts it, and a third tap stops it and opens a share chooser for the take.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        record.performClick();
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.rapRecorder.isRecorderReleased());
        record.performClick();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(activity.rapRecorder.isRecorderReleased());
        record.performClick();
        assertTrue(activity.rapRecorder.isRecorderReleased());
        // The chooser wraps the share intent in EXTRA_INTENT; that intent's stream must be the
        // activity's recordFileUri, whose path carries the RapPad_Record_ prefix.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.recordFileUri, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(activity.recordFileUri.getPath().contains("RapPad_Record_"));
    }

    @Test
    public void contactSupportOpensEmailChooser() {
        activity.findViewById(R.id.contact_support_button).performClick();
        // The chooser's inner intent is checked by joining the scheme and the scheme-specific part
        // of its data URI.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@mail.example", email.getData().getScheme() + ":" + email.getData().getSchemeSpecificPart());
    }

    @Test
    public void primeButtonShowsPrimeDialog() {
        activity.findViewById(R.id.rappad_prime_button).performClick();
        assertEquals("Get RapPad Freestyle Prime", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void backClosesPanelThenNeedsTwoPressesToExit() {
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
        // Back first collapses the open panel without a toast; the next press only shows the exit
        // warning, and the press after that finishes the activity.
        settle(panel, PanelState.EXPANDED);
        activity.onBackPressed();
        settle(panel, PanelState.COLLAPSED);
        assertNull(ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineStopsBeatAndTakesCachedTopicsThenReconnectFetches() throws Exception {
        PlayerControl player = player();
        TwoWayGridView rhymes = (TwoWayGridView) activity.findViewById(R.id.words_grid);
        // Waits until rhymes are shown and the current word is cached, so that an offline topic
        // can come from the cache.
        waitUntil(() -> rhymes.getAdapter() != null && Topics.currentWordInCache());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // After the active network is dropped, the beat must stop within a second, and its
        // position must stay unchanged over the next 2 s.
        shadowOf(cm).setActiveNetworkInfo(null);
        idle(1000);
        long stoppedAt = player.getCurrentPosition();
        idle(2000);
        assertEquals(stoppedAt, player.getCurrentPosition());
        // A topic tap while offline must pick a word that is already in the cache.
        activity.findViewById(R.id.current_word).performClick();
        assertTrue(Topics.currentWordInCache());

        String offlineWord = text(R.id.current_word);
        // Once the saved NetworkInfo is restored, the topic must change within a second, and new
        // rhymes and caching follow.
        shadowOf(cm).setActiveNetworkInfo(network);
        idle(1000);
        assertNotEquals(offlineWord, text(R.id.current_word));
        waitUntil(() -> rhymes.getAdapter() != null && Topics.currentWordInCache());
    }

    @Test
    public void slowConnectionOffersHelp() {
        for (int i = 0; i < 10; i++) {
            // Ten samples of 10000 bytes in 1000 ms each come to 80 kbps (10000 × 8 / 1000), which
            // rates the connection as poor. The next topic tap must then show the slow-connection
            // message, and its HELP button opens the troubleshooting dialog.
            ConnectionClassManager.getInstance().addBandwidth(10000, 1000);
        }
        activity.findViewById(R.id.current_word).performClick();
        idle(500);
        View decor = activity.getWindow().getDecorView();
        assertNotNull(findText(decor, "Slow internet connection?"));
        findText(decor, "HELP").performClick();
        assertEquals("Something seems to be off...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void leavingPausesBeatSavesRecordingAndCancelsBeatFetch() throws Exception {
        PlayerControl player = player();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // A recording and a beat fetch are both started before pause, so the test can check that
        // onPause stops playback, releases the recorder and cancels the pending asyncBeatGetter
        // task.
        activity.findViewById(R.id.recordButton).performClick();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        activity.findViewById(R.id.ff_button).performClick();
        controller.pause();
        assertFalse(player.isPlaying());
        assertTrue(activity.rapRecorder.isRecorderReleased());
        assertTrue(((android.os.AsyncTask<?, ?, ?>) ReflectionHelpers.getField(activity, "asyncBeatGetter")).isCancelled());
    }
}
