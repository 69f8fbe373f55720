/*
 * Runs a freestyle practice screen: a topic word changes on a countdown, rhymes and lines for that
 * word are fetched in background tasks into two paged grids, a beat chosen by the selected tags
 * streams through ExoPlayer, and the user's voice can be recorded and shared. onCreate wires every
 * view and listener, then calls nextBeat and nextWord, which start two self-repeating cycles. In
 * the first, nextWord restarts the timer and launches the rhyme and line fetches, and the timer's
 * finish calls nextWord again. In the second, the beat fetch ends in prepMediaPlayer, whose ended
 * state calls nextBeat. The handlers share textPaused, musicIsPlaying, timeLimit, the tag and
 * ignore lists and the current task fields, which are replaced on every request, while two
 * one-second UI-thread loops poll the playback position and connectivity.
 */
package com.brarovo.rappadfreestyle.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.gc.materialdesign.views.MaterialMediaSeekbar;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.gc.materialdesign.views.ProgressBarDeterminate;
import com.gc.materialdesign.views.Slider;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.FrameworkSampleSource;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.util.PlayerControl;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.brarovo.rappadfreestyle.AnalyticsApplication;
import com.brarovo.rappadfreestyle.Beat;
import com.brarovo.rappadfreestyle.ButtonReceiver;
import com.brarovo.rappadfreestyle.R;
import com.brarovo.rappadfreestyle.RapRecorder;
import com.brarovo.rappadfreestyle.RhymingWord;
import com.brarovo.rappadfreestyle.Topics;
import com.brarovo.rappadfreestyle.Util;
import com.brarovo.rappadfreestyle.libclasses.CountDownTimerPausable;
import com.brarovo.rappadfreestyle.libclasses.RateThisApp;
import com.brarovo.rappadfreestyle.libclasses.TwoWayGridView;
import com.nineoldandroids.animation.Animator;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONException;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class FreestyleActivity extends Activity implements
        ConnectionClassManager.ConnectionClassStateChangeListener {

    /**
     * Request code passed to requestPermissions by the record button and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_MAIN_PERMISSIONS = 1;
    // Created unrun, so a skip can cancel it before the first beat fetch has started.
    private AsyncBeatGetter asyncBeatGetter = new AsyncBeatGetter();
    /**
     * Assigned a fresh task by each nextWord, which onCreate calls before returning, so the topic
     * tap and the timer finish always find a task here to cancel.
     */
    private AsyncRhymeGetter asyncRhymeGetter;
    private AsyncLineGetter asyncLineGetter;

    private TextView currentWordView;

    private GridAdapterRhymes rhymesAdapter;

    private GridAdapterLines linesAdapter;

    private FancyButton textPlayPause;
    private FancyButton recordButton;
    private FancyButton contactButton;

    private Topics topics;
    private MaterialMediaSeekbar mediaSeekBar;
    private TextView timeBetweenTopicsText;
    private ProgressBarDeterminate timeBarDisplay;
    private CountDownTimerPausable countDownTimer;
    /**
     * Written on the rhyme task's background thread and read in its onPostExecute to build the
     * adapter; a new list is assigned per fetch rather than the old one being filled.
     */
    private ArrayList<RhymingWord> rhymingWords;

    private ArrayList<String> rhymingLines;

    private Map<String, String> cacheWords;
    private TwoWayGridView rhymesGrid;
    private TwoWayGridView linesGrid;
    /**
     * One listener shared by both grids. Each fetch detaches it while it runs and attaches it
     * again when its results are in.
     */
    private View.OnTouchListener gridTouchScroll;

    private ExoPlayer exoPlayer;
    private PlayerControl playerControl;

    private TrackRenderer audioRenderer;
    private SampleSource sampleSource;
    private ImageView musicAlbumCover;
    private TextView musicSongName;
    /**
     * Set by the beat task's background thread and handed to prepMediaPlayer in onPostExecute.
     */
    private Beat currentBeat;

    /**
     * Starts true because prepMediaPlayer starts playback with playWhenReady. The play button
     * flips it, and onPause sets it false so that the next tap takes the resume branch.
     */
    boolean musicIsPlaying = true;
    /**
     * Whether the topic countdown is paused. The text button, the play button, the time slider and
     * nextWord all read or set it, so it has to stay in step with the timer.
     */
    boolean textPaused = false;
    boolean isRecording = false;

    Uri recordFileUri;

    private Slider timerEditBar;
    /**
     * Topic length in milliseconds. The default of 15000 matches the slider's starting value of 15
     * seconds.
     */
    private int timeLimit = 15000;

    private Handler internetConnectivityHandler;

    /**
     * Starts true so that checkForInternet treats only an online poll that follows an offline poll
     * as a reconnect.
     */
    private boolean isConnected = true;


    private Handler seekBarHandler;

    private int screenWidth;
    private ImageButton playButton;
    private ImageButton ffButton;

    private ProgressBarCircularIndeterminate linesProgressIndicator;
    private ProgressBarCircularIndeterminate rhymesProgressIndicator;

    DeviceBandwidthSampler sampler;

    private SlidingUpPanelLayout slidingUpPanelLayout;

    /**
     * Ids of beats already played, passed to each beat fetch so they are not picked again. It is
     * cleared when the tag selection changes, when a fetch returns no beat, and when
     * prepMediaPlayer gets null.
     */
    private ArrayList<Integer> beatIgnoreIds;
    /**
     * Selected beat categories sent with each fetch. onCreate fills it with all five tags, and the
     * toggle buttons add or remove them.
     */
    private ArrayList<String> beatTags;

    /**
     * Tag strings passed to Util.getNewBeat through beatTags; each toggle button maps to one of
     * them by view id.
     */
    private static final String BEAT_TAG_BANGERS = "bangers";
    private static final String BEAT_TAG_CHILL = "chill";
    private static final String BEAT_TAG_OLD_SCHOOL = "old_school";
    private static final String BEAT_TAG_SAD = "sad";
    private static final String BEAT_TAG_INSPIRATIONAL = "inspirational";


    private FancyButton toggleBangers;
    private FancyButton toggleChill;
    private FancyButton toggleOldSchool;
    private FancyButton toggleSad;
    private FancyButton toggleInspire;

    private View.OnClickListener toggleChangedListener;
    private Switch rhymeLineSwitch;
    private FancyButton primeButton;

    private boolean doubleBackToExitPressedOnce = false;

    /**
     * An expanded options panel is collapsed first. Otherwise the first press shows a toast and
     * arms a flag that a posted runnable clears after 2000 ms, and only a press while the flag is
     * set exits. For example, a press at 0 s gives the toast, one at 1.5 s exits, and one at 2.5 s
     * gives the toast again.
     */
    @Override
    public void onBackPressed() {
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED){
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
            } else {
                Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();
            }

            // Set on both branches, so every press outside the panel restarts its own 2000 ms
            // window.
            doubleBackToExitPressedOnce = true;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freestyle_slideup);

        // Registers this activity for bandwidth quality changes; onBandwidthStateChange only logs
        // the new quality.
        ConnectionClassManager.getInstance().register(this);

        // Sampling is started in nextWord and stopped when the rhyme results arrive, so each
        // sample spans one rhyme request.
        sampler = DeviceBandwidthSampler.getInstance();


        // Create an Rate This App popup
        RateThisApp.Config config = new RateThisApp.Config(3, 5);
        config.setTitle(R.string.rate_title);
        config.setMessage(R.string.rate_body);
        RateThisApp.init(config);
        // Monitor for lifecycle if user has rated or not.
        RateThisApp.onStart(this);
        // If the criteria is satisfied, "Rate this app" message will be shown
        RateThisApp.showRateDialogIfNeeded(this);


        // Keeps the display on for the whole session, since the user only watches and speaks and
        // may not touch the screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Drives the grid paging distance in gridTouchScroll and the cell widths in both adapters,
        // a quarter and a half of it.
        screenWidth = Util.getScreenWidth(getApplicationContext());
        createPersistentNotification();

        final AdView mAdView = (AdView) findViewById(R.id.adView);
        // The ad view is hidden when loading fails and shown once an ad loads, so a failed ad
        // takes no space.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("ADMOB", "Error: " + errorCode);
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
                Log.d("ADMOB", "Success");
            }

        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        textPlayPause = (FancyButton) findViewById(R.id.textPlayPause);
        // Toggles only the topic countdown; the beat keeps playing. The icon glyph is swapped to
        // match the new textPaused state, and pause or start is called on the pausable timer.
        textPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                textPaused = !textPaused;
                if (textPaused) {
                    textPlayPause.setIconResource("\uf04b");
                    countDownTimer.pause();
                    AnalyticsApplication.getInstance().trackEvent("MUSIC", "Playback", "PAUSED BEAT");

                } else {
                    textPlayPause.setIconResource("\uf04c");
                    countDownTimer.start();
                    AnalyticsApplication.getInstance().trackEvent("MUSIC", "Playback", "Resumed BEAT");

                }
            }
        });

        recordButton = (FancyButton) findViewById(R.id.recordButton);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("jjRec", "Clicked record");
                // From API 23 both storage write and audio record must be granted at run time. If
                // either is missing, both are requested and onRequestPermissionsResult continues
                // into initRecord once both are granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    int writePermissionCheck = ContextCompat.checkSelfPermission(FreestyleActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int recordPermissionCheck = ContextCompat.checkSelfPermission(FreestyleActivity.this,
                            Manifest.permission.RECORD_AUDIO);

                    if (writePermissionCheck == PackageManager.PERMISSION_GRANTED && recordPermissionCheck == PackageManager.PERMISSION_GRANTED) {
                        Log.d("PERM", "Permission Granted");
                        initRecord();
                    } else {
                        Log.e("PERM", "Permission Requested");
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, REQUEST_MAIN_PERMISSIONS);
                    }

                } else {
                    // Below API 23 permissions are granted at install time, so recording starts
                    // straight away.
                    Log.d("jjRec", "API < 23");
                    initRecord();
                }
            }
        });

        contactButton = (FancyButton) findViewById(R.id.contact_support_button);
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "support@mail.example", null));
                startActivity(Intent.createChooser(emailIntent, "Contact RapPad"));
            }
        });

        primeButton = (FancyButton) findViewById(R.id.rappad_prime_button);
        // Opens an informational dialog. Both buttons have empty listeners, so either one only
        // closes it.
        primeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog primeAlert = new AlertDialog.Builder(FreestyleActivity.this).create();
                primeAlert.setTitle("Get RapPad Freestyle Prime");
                primeAlert.setMessage("Get more rhymes and lines at your fingertips!\n\nRemove ads, too!");
                primeAlert.setButton(AlertDialog.BUTTON_POSITIVE,"OK!",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            } });
                primeAlert.setButton(AlertDialog.BUTTON_NEGATIVE,"Nah...",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            } });
                primeAlert.show();
            }
        });

        rhymesProgressIndicator = (ProgressBarCircularIndeterminate) findViewById(R.id.rhymesQueryNotif);
        linesProgressIndicator = (ProgressBarCircularIndeterminate) findViewById(R.id.linesQueryNotif);

        slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

        toggleBangers = (FancyButton) findViewById(R.id.toggle_bangers);
        toggleChill = (FancyButton) findViewById(R.id.toggle_chill);
        toggleInspire = (FancyButton) findViewById(R.id.toggle_inspire);
        toggleOldSchool = (FancyButton) findViewById(R.id.toggle_oldschool);
        toggleSad = (FancyButton) findViewById(R.id.toggle_sad);

        // One listener for the five category buttons; the switch maps each view id to its tag.
        // Each click also clears beatIgnoreIds, so the played-beat list starts over for the new
        // category set. The change affects only the next fetch, and the current beat keeps
        // playing.
        toggleChangedListener = new View.OnClickListener() {
            // A tag not yet selected is added and its button gets the filled background. A
            // selected tag is removed and its button goes transparent, so the button's look always
            // follows beatTags.
            private void toggleTag(FancyButton button, String tag) {
                if (!beatTags.contains(tag)) {
                    button.setBackgroundColor(
                            ContextCompat.getColor(getApplicationContext(), R.color.colorButtonReg));
                    button.setIconResource("\uf00c");
                    beatTags.add(tag);
                } else {
                    button.setBackgroundColor(
                            ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));
                    button.setIconResource("\uf10c");
                    beatTags.remove(tag);
                }
            }

            @Override
            public void onClick(View v) {
                beatIgnoreIds.clear();
                switch (v.getId()) {
                    case R.id.toggle_bangers:
                        toggleTag((FancyButton) v, BEAT_TAG_BANGERS);
                        break;
                    case R.id.toggle_chill:
                        toggleTag((FancyButton) v, BEAT_TAG_CHILL);
                        break;
                    case R.id.toggle_inspire:
                        toggleTag((FancyButton) v, BEAT_TAG_INSPIRATIONAL);
                        break;
                    case R.id.toggle_oldschool:
                        toggleTag((FancyButton) v, BEAT_TAG_OLD_SCHOOL);
                        break;
                    case R.id.toggle_sad:
                        toggleTag((FancyButton) v, BEAT_TAG_SAD);
                        break;
                }

                AnalyticsApplication.getInstance().trackEvent("MUSIC", "Category", "Changing beat categories");
            }
        };

        toggleBangers.setOnClickListener(toggleChangedListener);
        toggleChill.setOnClickListener(toggleChangedListener);
        toggleInspire.setOnClickListener(toggleChangedListener);
        toggleOldSchool.setOnClickListener(toggleChangedListener);
        toggleSad.setOnClickListener(toggleChangedListener);

        mediaSeekBar = (MaterialMediaSeekbar) findViewById(R.id.media_seek);
        // Stretches the seek bar to the full display width in pixels.
        mediaSeekBar.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;

        // Created before nextBeat runs at the end of onCreate, because the beat task reads both
        // lists on its background thread.
        beatIgnoreIds = new ArrayList<>();
        beatTags = new ArrayList<>();
        beatTags.addAll(Arrays.asList(BEAT_TAG_BANGERS, BEAT_TAG_CHILL,
                BEAT_TAG_INSPIRATIONAL, BEAT_TAG_OLD_SCHOOL, BEAT_TAG_SAD));


        musicAlbumCover = (ImageView) findViewById(R.id.album_pic);
        musicSongName = (TextView) findViewById(R.id.song_name);

        seekBarHandler = new Handler();
        // runOnUiThread is called from the main thread, so the runnable runs at once and then
        // reposts itself through seekBarHandler every 1000 ms. The seek bar therefore follows the
        // playback position about once a second, and it is skipped while there is no player.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (playerControl != null && exoPlayer != null) {
                    mediaSeekBar.setValue(playerControl.getCurrentPosition());

                }
                // Then again in 1 second
                seekBarHandler.postDelayed(this, 1000);

            }
        });

        internetConnectivityHandler = new Handler();
        // The same self-reposting pattern polls connectivity every 1000 ms through
        // checkForInternet.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkForInternet();
                // Then again in 1 second
                internetConnectivityHandler.postDelayed(this, 1000);

            }
        });

        // Seek bar values are milliseconds, because its max is set to the player's duration when
        // the player reaches the ready state. A change moves playback to that position.
        mediaSeekBar.setOnValueChangedListener(new MaterialMediaSeekbar.OnValueChangedListener() {
            @Override
            public void onValueChanged(int value) {
                if (exoPlayer != null && playerControl != null) {
                    playerControl.seekTo(value);
                }
            }
        });

        playButton = (ImageButton) findViewById(R.id.play_button);
        // Pausing the beat also pauses the topic timer if it is running and forces textPaused
        // true. Resuming restarts both, so text and music pause together from here, while the text
        // button can still pause text alone. The tap does nothing while no player exists.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exoPlayer != null && playerControl != null) {
                    if (musicIsPlaying) {

                        playButton.setImageResource(R.drawable.ic_play_song);

                        playerControl.pause();
                        if (!textPaused) {
                            countDownTimer.pause();
                        }
                        textPaused = true;
                        textPlayPause.setIconResource("\uf04b");
                    } else {
                        playButton.setImageResource(R.drawable.ic_pause_song);

                        playerControl.seekTo(playerControl.getCurrentPosition());
                        playerControl.start();
                        if (textPaused) {
                            countDownTimer.start();
                        }
                        textPaused = false;
                        textPlayPause.setIconResource("\uf04c");

                    }
                    musicIsPlaying = !musicIsPlaying;
                }
            }
        });

        ffButton = (ImageButton) findViewById(R.id.ff_button);
        // The pending beat task is cancelled first. A cancelled AsyncTask runs onCancelled instead
        // of onPostExecute, so the old fetch cannot prepare a second player after nextBeat has
        // started a new fetch.
        ffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                asyncBeatGetter.cancel(true);
                nextBeat();
                AnalyticsApplication.getInstance().trackEvent("MUSIC", "Next", "Skipped to next song");
            }
        });


        topics = new Topics(getApplicationContext());
        currentWordView = (TextView) findViewById(R.id.current_word);

        // Shows a topic at once. The nextWord call at the end of onCreate asks Topics for the next
        // topic again, so this text is replaced before the first countdown runs.
        currentWordView.setText(topics.getNextTopic());
        // A tap skips the topic. Both fetches and the timer are cancelled so that no stale results
        // or finish callback arrive, and nextWord then starts fresh ones, with the timer started
        // only when text is not paused.
        currentWordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                asyncRhymeGetter.cancel(true);
                asyncLineGetter.cancel(true);
                countDownTimer.cancel();
                nextWord();
            }
        });
        timeBetweenTopicsText = (TextView) findViewById(R.id.timeBetweenTopicsText);
        timeBarDisplay = (ProgressBarDeterminate) findViewById(R.id.time_bar);

        currentWordView = (TextView) findViewById(R.id.current_word);

        // Ticks every millisecond, and progress is elapsed time. With timeLimit 15000 and 4000 ms
        // left, the bar shows 11000. This first timer is replaced by startCountDownTimer when
        // nextWord runs at the end of onCreate.
        countDownTimer = new CountDownTimerPausable(timeLimit, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeBarDisplay.setProgress(timeLimit - (int) millisUntilFinished);
            }

            @Override
            public void onFinish() {
                asyncRhymeGetter.cancel(true);
                asyncLineGetter.cancel(true);
                nextWord();
            }
        };

        rhymesGrid = (TwoWayGridView) findViewById(R.id.words_grid);
        linesGrid = (TwoWayGridView) findViewById(R.id.lines_grid);

        linesGrid.setVerticalScrollBarEnabled(false);
        rhymesGrid.setVerticalScrollBarEnabled(false);

        // Swallows drags; a tap pages the grid forward or wraps back to the start
        gridTouchScroll = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;

                int action = event.getAction();
                TwoWayGridView gridView = (TwoWayGridView) v;

                // Every move event is consumed, so the grid can never be dragged by hand and only
                // moves through the tap paging below.
                if (action == MotionEvent.ACTION_MOVE) {
                    result = true;
                } else if ((action == MotionEvent.ACTION_UP)) {
                    AnalyticsApplication.getInstance().trackEvent("R/L", "More", "Getting more R/L");

                    // While the options panel is open, a tap on a grid only closes the panel and
                    // does not page.
                    if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED){
                        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    } else {
                        // When the last item is already visible, the grid wraps back to the first
                        // item. Otherwise it scrolls one screen width in 350 ms. With a 1080 px
                        // screen, the rhyme cells are 270 px, so each tap brings four new rhymes,
                        // and the line cells are 540 px, so each tap brings two new lines. The
                        // adapter is never null here, because the listener is attached only after
                        // setAdapter.
                        if (gridView.getLastVisiblePosition() == gridView.getAdapter().getCount() - 1) {
                            gridView.smoothScrollToPosition(0);
                        } else {
                            gridView.smoothScrollBy(screenWidth, 350);
                            gridView.invalidate();
                        }
                    }

                    result = true;
                }
                return result;
            }

        };

        // Clearing the item click and selection listeners leaves taps to gridTouchScroll alone.
        rhymesGrid.setOnItemClickListener(null);
        linesGrid.setOnItemClickListener(null);

        rhymesGrid.setOnItemSelectedListener(null);
        linesGrid.setOnItemSelectedListener(null);


        rhymingWords = new ArrayList<>();
        rhymingLines = new ArrayList<>();


        timerEditBar = (Slider) findViewById(R.id.timer_seekbar);
        timerEditBar.setBallColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
        timerEditBar.setBackgroundColorNoProg(ContextCompat.getColor(getApplicationContext(), R.color.seekbar_track_noprog));

        // Starts at 15 seconds, matching the default timeLimit of 15000.
        timerEditBar.setValue(15);
        timerEditBar.setOnValueChangedListener(new Slider.OnValueChangedListener() {
            @Override
            public void onValueChanged(int value) {
                timeBetweenTopicsText.setText(String.format("Time Between Topics (%ds)", value));
                // The slider works in seconds and the timer in ms, so a value of 20 becomes 20000.
                // The timer length is given at construction, so a new timer is built with the new
                // limit, and started unless the text is paused.
                timeLimit = value * 1000;
                // The bar max follows the new limit, so progress, which is elapsed milliseconds,
                // fills the bar exactly when the timer ends.
                timeBarDisplay.setMax(timeLimit);
                // The old timer is cancelled before it is replaced, so its ticks and finish
                // callback stop once it is no longer referenced.
                countDownTimer.cancel();
                countDownTimer = new CountDownTimerPausable(timeLimit, 1) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        timeBarDisplay.setProgress(timeLimit - (int) millisUntilFinished);
                    }

                    @Override
                    public void onFinish() {
                        nextWord();
                    }
                };
                if (!textPaused) {
                    countDownTimer.start();
                }
            }
        });


        // The file sits in the app's external cache and is named with the current milliseconds, so
        // each launch of the activity gets a new file. Every recording made during this activity's
        // life writes to this same file, and recordFileUri points the share intent at it.
        File file = new File(getExternalCacheDir(), "RapPad_Record_" + System.currentTimeMillis() + ".mp4");
        Log.d("jjRec", "File: " + file.getAbsolutePath());

        recordFileUri = Uri.fromFile(file);
        rapRecorder = new RapRecorder(getApplicationContext(), file);

        // Starts the beat cycle and the topic cycle. The intro runs afterwards because its steps
        // point at views that must already be set up.
        nextBeat();
        nextWord();

        checkIfIntroNeeded();
    }

    /**
     * Created once in onCreate around the fixed record file. onPause, onStop and onDestroy stop it
     * only when it has not been released.
     */
    RapRecorder rapRecorder;

    /**
     * When both permissions are granted, this goes straight into initRecord, so the user does not
     * need to tap record again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_MAIN_PERMISSIONS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    initRecord();
                } else {
                    Log.e("PERM", "No Permissions");
                }
                return;
            }
        }
    }

    /**
     * Each call flips isRecording. Turning it on tints the icon and shows a dialog that cannot be
     * dismissed by tapping outside; recording begins only on the positive button, and Cancel
     * clears the flag and restores the icon. Turning it off stops and flushes the recorder, then
     * offers the file through a share chooser with an audio MIME type. While the dialog is
     * showing, the flag is already true.
     */
    private void initRecord() {
        isRecording = !isRecording;
        if (isRecording) {
            recordButton.setIconColor(Color.parseColor("#D32F2F"));

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Rap Recording is in BETA!")
                    .setMessage("It is strongly recommended that you do NOT play music while freestyling " +
                            "(if you aren't using headphones, the music may overpower your voice).\n\n" +
                            "We recommend recording with an external microphone")
                    .setCancelable(false)
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            isRecording = false;
                            recordButton.setIconColor(Color.parseColor("#FFFFFF"));
                        }
                    })
                    .setPositiveButton("Got it!", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // If the recorder cannot start, the flag and icon are restored so the
                            // next tap takes the start branch again, and the beat is started if a
                            // player exists.
                            try {
                                rapRecorder.startRecording();
                            } catch (IOException e) {
                                e.printStackTrace();
                                isRecording = false;
                                recordButton.setIconColor(Color.parseColor("#FFFFFF"));
                                if (playerControl != null) {
                                    playerControl.start();
                                }
                            }
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            recordButton.setIconColor(Color.parseColor("#FFFFFF"));

            rapRecorder.stopAndFlush();

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, recordFileUri);
            shareIntent.setType("audio/*");
            startActivity(Intent.createChooser(shareIntent, "Share Recording"));

        }
    }

    /**
     * Builds a three-step intro over the topic word, the rhymes header and the song name, shown in
     * that order with 500 ms between steps. It is keyed by a fixed id, which the library uses to
     * tell whether the sequence was already shown.
     */
    private void checkIfIntroNeeded() {
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view

        config.setMaskColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, "INTROVIEW_RAPPADFREESTYLE");

        sequence.setConfig(config);

        sequence.addSequenceItem(currentWordView,
                "Click here to switch topics on the fly", "Next");

        sequence.addSequenceItem(findViewById(R.id.suggestedRhymesText),
                "Click each table to get more rhymes and lines", "Next");

        sequence.addSequenceItem(musicSongName,
                "Click/Drag up here to set options", "Click this text to start freestyling!");

        sequence.start();

    }

    /**
     * Leaving the foreground pauses the beat, so the next play tap resumes it, stops a running
     * recording and cancels a pending beat fetch. The release check keeps a recorder that was
     * already stopped from being stopped again.
     */
    @Override
    protected void onPause() {
        super.onPause();


        if (exoPlayer != null) {
            musicIsPlaying = false;
            playButton.setImageResource(R.drawable.ic_play_song);
            playerControl.pause();
        }
        if(!rapRecorder.isRecorderReleased()) {
            rapRecorder.stopAndFlush();
        }
        if (asyncBeatGetter != null) {
            asyncBeatGetter.cancel(true);
        }

    }

    /**
     * Pauses the beat, stops a recording still open and cancels the beat fetch, then finishes the
     * activity and ends the process. Leaving the screen therefore closes the app instead of
     * leaving it in the background.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (exoPlayer != null) {
            musicIsPlaying = true;
            playerControl.pause();
        }
        if(!rapRecorder.isRecorderReleased()) {
            rapRecorder.stopAndFlush();
        }
        if (asyncBeatGetter != null) {
            asyncBeatGetter.cancel(true);
        }
        finish();
        System.exit(0);
    }

    /**
     * Stops and releases the player, cancels the beat fetch and stops an open recording before
     * ending the process, in the same way as onStop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            playerControl.pause();
            exoPlayer.release();
        }
        if (asyncBeatGetter != null) {
            asyncBeatGetter.cancel(true);
        }
        if(!rapRecorder.isRecorderReleased()) {
            rapRecorder.stopAndFlush();
        }
        finish();
        System.exit(0);
    }


    @Override
    public void onBandwidthStateChange(ConnectionQuality bandwidthState) {
        Log.e("CONNECTRAP", "Network speed is: " + bandwidthState.name());

    }


    /**
     * Replaces the running timer with a new one of the current timeLimit and starts it. Any
     * exception from cancelling the old timer is ignored. The new timer's finish cancels both
     * fetches and calls nextWord, which calls this method again and keeps the topic cycle going.
     */
    private void startCountDownTimer() {
        try {
            countDownTimer.cancel();
        } catch (Exception ignored) {

        }
        countDownTimer = new CountDownTimerPausable(timeLimit, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeBarDisplay.setProgress(timeLimit - (int) millisUntilFinished);
            }

            @Override
            public void onFinish() {
                asyncRhymeGetter.cancel(true);
                asyncLineGetter.cancel(true);
                nextWord();
            }
        };

        countDownTimer.start();

    }

    /**
     * The countdown restarts only when text is not paused. Both grids fade out only when Topics
     * reports that the new topic is not cached. Rhymes and lines are then always requested for the
     * current topic, and bandwidth sampling starts. When Util reports a slow connection, a
     * snackbar with a HELP action explains the delay in a dialog.
     */
    private void nextWord() {
        if (!textPaused) {
            startCountDownTimer();
        }
        currentWordView.setText(topics.getNextTopic());

        if (!Topics.currentWordInCache()) {
            fadeOutBothGrids();
        }

        getNewRhymesAsync(Topics.getCurrentTopic());
        getNewLinesAsync(Topics.getCurrentTopic());

        sampler.startSampling();

        if (Util.hasSlowConnection()) {
            Snackbar snackbar = Snackbar
                    .make(currentWordView, "Slow internet connection?", Snackbar.LENGTH_LONG);
            snackbar.setAction("HELP", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both dialog buttons have empty listeners, so either one only closes the
                    // dialog.
                    new AlertDialog.Builder(FreestyleActivity.this)
                            .setTitle("Something seems to be off...")
                            .setMessage("We're either detecting a slow internet connection, or our server's are shut down.\n\n" +
                                    "The Freestyle Rap Coach ")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
                }
            });

            snackbar.show();
        }

    }

    /**
     * Releases the current player before fetching, so two beats never play at once. While offline
     * no fetch starts.
     */
    private void nextBeat() {
        if (exoPlayer != null) {
            exoPlayer.release();
        }
        if (isConnected) {
            getNewBeatAsync();

        }
    }

    /**
     * A null beat shows a toast, clears the ignore list and fetches again. Otherwise the beat id
     * is added to the ignore list, its name and artwork are shown, with the launcher icon as a
     * fallback when the artwork fails, and a single-renderer ExoPlayer is built from the download
     * URL and started. The player's listener then drives the next step.
     */
    private void prepMediaPlayer(Beat beat) {
        if (beat == null) {
            Toast.makeText(getApplicationContext(), "Something went wrong with the beat... trying again", Toast.LENGTH_SHORT).show();
            if (beatIgnoreIds != null) {
                beatIgnoreIds.clear();
            }
            getNewBeatAsync();
        } else {
            beatIgnoreIds.add(beat.getId());
            musicSongName.setText(beat.getName());
            Picasso.with(getApplicationContext()).load(beat.getArtworkUrl()).fit().centerCrop().into(musicAlbumCover, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    Picasso.with(getApplicationContext()).load(R.mipmap.ic_launcher).into(musicAlbumCover);
                }
            });

            Uri uri = Uri.parse(beat.getDownloadUrl());

            sampleSource = new FrameworkSampleSource(getApplicationContext(), uri, null);
            audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource);
            // The renderer count of 1 matches the single audio renderer passed to prepare.
            exoPlayer = ExoPlayer.Factory.newInstance(1);
            exoPlayer.prepare(audioRenderer);
            exoPlayer.setPlayWhenReady(true);

            exoPlayer.addListener(new ExoPlayer.Listener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // The end of a track moves on to the next beat, and the ready state sizes the
                    // seek bar to the duration in milliseconds, which is the unit the seek
                    // listener sends to seekTo.
                    switch (playbackState) {
                        case ExoPlayer.STATE_ENDED:
                            nextBeat();
                            break;
                        case ExoPlayer.STATE_READY:
                            mediaSeekBar.setMax((int) exoPlayer.getDuration());
                            break;
                        default:
                            break;

                    }
                }

                @Override
                public void onPlayWhenReadyCommitted() {

                }

                @Override
                public void onPlayerError(ExoPlaybackException e) {

                }
            });
            // The seek bar loop and the play, pause and seek handlers go through this wrapper, so
            // they all act on the newest player.
            playerControl = new PlayerControl(exoPlayer);
            playButton.setImageResource(R.drawable.ic_pause_song);
        }
    }

    /**
     * Fetches a beat that is not in the ignore list and matches the selected tags. When none is
     * left, it clears the ignore list and tries once more, so played beats can come round again.
     * On an IO or JSON error currentBeat keeps its earlier value, which onPostExecute passes to
     * prepMediaPlayer; at first launch that value is null, which sends prepMediaPlayer down its
     * retry path.
     */
    private class AsyncBeatGetter extends AsyncTask<String, Void, Void> {
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
        }

        @Override
        protected Void doInBackground(String... params) {
            boolean alreadyRunning = false;
            while (alreadyRunning) {
                if (isCancelled()) {
                    return null;
                }
            }
            try {
                Beat beat = Util.getNewBeat(beatIgnoreIds, beatTags);
                if (beat == null){
                    Log.d("BEAT", "RESET");
                    beatIgnoreIds.clear();
                    beat = Util.getNewBeat(beatIgnoreIds, beatTags);
                }
                currentBeat = beat;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the UI thread and only when the task was not cancelled, so a skipped fetch never
         * builds a player.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            prepMediaPlayer(currentBeat);
        }
    }

    /**
     * Shows the spinner and detaches the grid touch listener, so taps cannot page a grid whose
     * data is about to be replaced. It fetches rhymes for params[0] on a background thread. Once
     * done, it resets the scroll, fades the grid in, installs a new adapter, reattaches the
     * listener, hides the spinner and stops bandwidth sampling. When cancelled it only hides the
     * spinner, and the listener stays detached until a later fetch completes.
     */
    private class AsyncRhymeGetter extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            boolean alreadyRunning = false;
            while (alreadyRunning) {
                if (isCancelled()) {
                    return null;
                }
            }
            // If the fetch throws, rhymingWords stays empty, so the previous topic's rhymes are
            // not shown again.
            rhymingWords = new ArrayList<>();
            try {
                rhymingWords = Util.getNewRhymingWords(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            YoYo.with(Techniques.FadeIn)
                    .duration(100)
                    .playOn(rhymesProgressIndicator);
            rhymesGrid.setOnTouchListener(null);
        }

        @Override
        protected void onPostExecute(Void avoid) {
            rhymesGrid.smoothScrollToPosition(0);

            fadeInUiElement(rhymesGrid);

            rhymesAdapter = new GridAdapterRhymes(getApplicationContext(),
                    R.layout.j_simple_list_item, rhymingWords);

            rhymesGrid.setAdapter(rhymesAdapter);
            rhymesGrid.setOnTouchListener(gridTouchScroll);

            YoYo.with(Techniques.FadeOut)
                    .duration(100)
                    .playOn(rhymesProgressIndicator);

            sampler.stopSampling();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            YoYo.with(Techniques.FadeOut)
                    .duration(100)
                    .playOn(rhymesProgressIndicator);
        }
    }

    /**
     * Works in the same way as the rhyme task, but for the lines grid, and it does not touch the
     * bandwidth sampler. A cancelled run hides the spinner and leaves the grid's touch listener
     * detached until the next fetch completes.
     */
    private class AsyncLineGetter extends AsyncTask<String, Void, Void> {

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            YoYo.with(Techniques.FadeOut)
                    .duration(100)
                    .playOn(linesProgressIndicator);
        }

        @Override
        protected Void doInBackground(String... params) {
            boolean alreadyRunning = false;
            while (alreadyRunning) {
                if (isCancelled()) {
                    return null;
                }
            }
            // If the fetch throws, rhymingLines stays empty, so the previous topic's lines are not
            // shown again.
            rhymingLines = new ArrayList<>();
            try {
                rhymingLines = Util.getNewRhymingLines(params[0]);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            YoYo.with(Techniques.FadeIn)
                    .duration(100)
                    .playOn(linesProgressIndicator);
            linesGrid.setOnTouchListener(null);
        }

        @Override
        protected void onPostExecute(Void avoid) {
            linesGrid.smoothScrollToPosition(0);

            fadeInUiElement(linesGrid);

            linesAdapter = new GridAdapterLines(getApplicationContext(),
                    R.layout.j_simple_list_item, rhymingLines);

            linesGrid.setAdapter(linesAdapter);
            linesGrid.setOnTouchListener(gridTouchScroll);

            YoYo.with(Techniques.FadeOut)
                    .duration(100)
                    .playOn(linesProgressIndicator);
        }
    }

    /**
     * The view is made visible when the animation starts, since a previous fade-out may have left
     * it INVISIBLE, and again when it ends, since a fade-out still running may hide it meanwhile.
     */
    private void fadeInUiElement(final View view) {
        YoYo.with(Techniques.FadeIn)
                .duration(100)
                .withListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                })
                .playOn(view);
    }

    /**
     * Hides the view with INVISIBLE rather than GONE once the fade ends, so the grid keeps its
     * place in the layout for the next fade-in.
     */
    private void fadeOutUiElement(final View view) {
        YoYo.with(Techniques.FadeOut)
                .duration(100)
                .withListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                })
                .playOn(view);
    }

    private void fadeOutBothGrids() {
        fadeOutUiElement(rhymesGrid);
        fadeOutUiElement(linesGrid);
    }

    /**
     * Compares the previous and current states on each one-second poll. Every offline poll calls
     * handleInternetLost, but a reconnect is handled only on the offline-to-online transition. For
     * polls of online, offline, offline, online, the lost handler runs twice and the reconnect
     * handler runs once, on the fourth poll.
     */
    private void checkForInternet() {
        boolean wasLost = !isConnected;
        isConnected = Util.isOnline(getApplicationContext());

        if (!isConnected) {
            handleInternetLost();
        } else if (isConnected && wasLost) {
            handleInternetReconnect();
        }
    }

    /**
     * Stops the beat player but does not release it.
     */
    private void handleInternetLost() {
        if (!isConnected && exoPlayer != null) {
            exoPlayer.stop();
        }


    }

    /**
     * Requests a new topic with fresh rhymes and lines. The beat is not restarted here.
     */
    private void handleInternetReconnect() {
        nextWord();
    }

    /**
     * An AsyncTask can be executed only once, so each request builds a new task. The field always
     * holds the newest task, which is the one the skip button and the lifecycle methods cancel.
     */
    private void getNewBeatAsync() {
        asyncBeatGetter = new AsyncBeatGetter();
        asyncBeatGetter.execute();
    }

    private void getNewRhymesAsync(String topic) {
        asyncRhymeGetter = new AsyncRhymeGetter();
        asyncRhymeGetter.execute(topic);
    }

    private void getNewLinesAsync(String topic) {
        asyncLineGetter = new AsyncLineGetter();
        asyncLineGetter.execute(topic);
    }

    /**
     * Posts an ongoing notification whose tap opens DialogRhymeActivity and whose Exit action
     * broadcasts to ButtonReceiver. The ongoing and no-clear flags keep it from being swiped away.
     * It is posted under ButtonReceiver.NOTIFICATION_ID, so each launch replaces the notification
     * rather than adding another.
     */
    private void createPersistentNotification() {
        IntentFilter iFilter = new IntentFilter();
        ButtonReceiver bReceive = new ButtonReceiver();
        registerReceiver(bReceive, iFilter);

        Intent notificationIntent = new Intent(this, DialogRhymeActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent buttonIntent = new Intent(getApplicationContext(), ButtonReceiver.class);
        PendingIntent btPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, buttonIntent, 0);

        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        builder.setContentTitle("RapPad RhymeFly");
        builder.setContentText("Generate Rhymes on the fly!");
        builder.setContentIntent(contentIntent);
        builder.setTicker("RapPad RhymeFly");
        builder.setSmallIcon(R.drawable.ic_notif_icon);
        builder.setAutoCancel(false);
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        builder.setOngoing(true);
        builder.addAction(R.drawable.ic_notif_cancel_notif, "Exit", btPendingIntent);
        Notification notif = builder.build();
        notif.flags = notif.flags | Notification.FLAG_ONGOING_EVENT;
        notif.flags |= Notification.FLAG_NO_CLEAR;
        NotificationManager notMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notMan.notify(ButtonReceiver.NOTIFICATION_ID, notif);
    }


    /**
     * Inflates a new cell for every position and does not reuse convertView. Each cell is a
     * quarter of the screen wide, so four rhymes fill a page; on a 1080 px screen that is 270 px
     * per cell. The text comes from the word of the RhymingWord at that position.
     */
    private class GridAdapterRhymes extends ArrayAdapter<RhymingWord> {
        private Context mContext;
        private int res;
        private ArrayList<RhymingWord> gridData;

        public GridAdapterRhymes(Context context, int resource,
                                 ArrayList<RhymingWord> data) {
            super(context, resource, data);
            mContext = context;
            gridData = data;
            res = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = ((LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.j_simple_list_item, null);

            TextView tv = (TextView) v.findViewById(R.id.simple_grid_tv);
            tv.setWidth(screenWidth / 4);
            tv.setText(gridData.get(position).getWord());
            return v;
        }
    }

    /**
     * Works like the rhyme adapter, but each cell is half the screen wide, so two lines fill one
     * page that a grid tap scrolls by.
     */
    private class GridAdapterLines extends ArrayAdapter<String> {
        private Context mContext;
        private int res;
        private ArrayList<String> gridData;

        public GridAdapterLines(Context context, int resource,
                                ArrayList<String> data) {
            super(context, resource, data);
            mContext = context;
            gridData = data;
            res = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = ((LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.j_simple_list_item, null);

            TextView tv = (TextView) v.findViewById(R.id.simple_grid_tv);
            tv.setWidth(screenWidth / 2);
            tv.setText(gridData.get(position));
            return v;
        }
    }

}
