/*
 * Runs the freestyle practice screen: a topic word shows with a countdown bar, and when the
 * countdown ends or the word is tapped, nextWord picks the next topic and starts two background
 * tasks that fetch rhyming words and lines into paged grids. A beat is loaded into an ExoPlayer by
 * prepMediaPlayer, and the play button first starts it and later stops it. Two handler loops
 * started in onCreate run every second: one copies the playback position to the media seekbar, and
 * the other polls connectivity, stopping the player when offline and calling nextWord on
 * reconnect. The fetch tasks share the rhymingWords and rhymingLines fields with their
 * onPostExecute steps, and the timer, the slider and a word tap all replace or cancel the shared
 * countDownTimer and task fields. onCreate wires every view, the timer and the recorder before its
 * closing nextBeat and nextWord calls, which depend on them.
 */
package com.brarovo.rappadfreestyle.ui;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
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
import com.brarovo.rappadfreestyle.Beat;
import com.brarovo.rappadfreestyle.R;
import com.brarovo.rappadfreestyle.RapRecorder;
import com.brarovo.rappadfreestyle.RhymingWord;
import com.brarovo.rappadfreestyle.Topics;
import com.brarovo.rappadfreestyle.Util;
import com.brarovo.rappadfreestyle.libclasses.CountDownTimerPausable;
import com.brarovo.rappadfreestyle.libclasses.TwoWayGridView;
import com.nineoldandroids.animation.Animator;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONException;

public class BoothActivity extends AppCompatActivity {

    /**
     * The five tag names are gathered into beatTags in onCreate, in this order.
     */
    private static final String BEAT_TAG_BANGERS = "bangers";
    private static final String BEAT_TAG_CHILL = "chill";
    private static final String BEAT_TAG_INSPIRATIONAL = "inspirational";
    private static final String BEAT_TAG_OLD_SCHOOL = "old_school";
    private static final String BEAT_TAG_SAD = "sad";

    /**
     * nextBeat passes DEBUG_MP3_2 as the download address of the beat it builds.
     */
    private static final String DEBUG_MP3 = "https://storage.example/beats/sample-beat.mp3";
    private static final String DEBUG_MP3_2 = "https://files.example/beats/sample-track.mp3";

    boolean musicIsPlaying = true;
    /**
     * True while the topic countdown is paused from the text button; a slider change then builds
     * the new timer without starting it.
     */
    boolean textPaused = false;
    /**
     * Chooses what the play button does: false means the next tap starts the beat through
     * initRecord, and true means the tap stops the player and logs where it stopped.
     */
    boolean isRecording = false;

    private SampleSource sampleSource;
    private TrackRenderer audioRenderer;
    private ExoPlayer exoPlayer;
    private PlayerControl playerControl;

    private ProgressBarDeterminate timeBarDisplay;

    private FancyButton contactButton;
    private FancyButton textPlayPause;
    private Switch rhymeLineSwitch;
    /**
     * Player position in milliseconds, read right after the play button stops the beat.
     */
    long endRecordingPositionInSong;
    RapRecorder rapRecorder;
    /**
     * Points at the same cache file that is handed to rapRecorder in onCreate.
     */
    Uri recordFileUri;

    private Topics topics;
    private TextView currentWordView;
    private CountDownTimerPausable countDownTimer;
    private TextView timeBetweenTopicsText;
    private Slider timerEditBar;
    /**
     * Countdown length in milliseconds; 15000 matches the slider's starting value of 15 seconds.
     * Every timer here is rebuilt from this value, and its progress is drawn as timeLimit minus
     * the time left.
     */
    private int timeLimit = 15000;
    private FancyButton playButton;
    private TextView musicSongName;

    private TwoWayGridView rhymesGrid;
    private TwoWayGridView linesGrid;
    private ArrayList<RhymingWord> rhymingWords;
    private ArrayList<String> rhymingLines;

    private ProgressBarCircularIndeterminate rhymesProgressIndicator;
    private ProgressBarCircularIndeterminate linesProgressIndicator;

    /**
     * Screen width in pixels, used as the distance of one grid page scroll and to size grid cells
     * to a quarter or a half of it.
     */
    private int screenWidth;

    /**
     * Assigned only by getNewBeatAsync; the lifecycle methods cancel it when it is non-null.
     */
    private AsyncBeatGetter asyncBeatGetter;

    // Created unrun, so they can be cancelled before nextWord has fetched while connected.
    private AsyncRhymeGetter asyncRhymeGetter = new AsyncRhymeGetter();
    private AsyncLineGetter asyncLineGetter = new AsyncLineGetter();

    private Handler seekBarHandler;
    private Handler internetConnectivityHandler;

    /**
     * Starts true so that the first connectivity poll, if online, is not taken for a reconnect,
     * and so that the nextBeat and nextWord calls at the end of onCreate fetch right away.
     */
    private boolean isConnected = true;

    // these are for the album artwork in the sliding panel music player
    private ImageView musicAlbumCover;

    // the music seekbar
    private MaterialMediaSeekbar mediaSeekBar;

    // for the slide-up panel that has the music player
    private SlidingUpPanelLayout slidingUpPanelLayout;

    private ArrayList<String> beatTags;

    /**
     * Each beat passed to prepMediaPlayer has its id appended here, so preparing the same beat
     * again adds the same id again.
     */
    private ArrayList<Integer> beatIgnoreIds;

    private Beat currentBeat;

    private GridAdapterRhymes rhymesAdapter;
    private GridAdapterLines linesAdapter;
    /**
     * Set by a back press that does not exit, and cleared by a delayed task 2000 ms later.
     */
    private boolean doubleBackToExitPressedOnce = false;

    /**
     * Back first collapses an expanded music panel. Otherwise a press within 2000 ms of an earlier
     * one leaves the screen: presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms
     * each show the toast.
     */
    @Override
    public void onBackPressed() {
        if(slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED){
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else{
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
            } else {
                Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();
            }

            // Each press that does not exit arms the flag and posts its own reset.
            this.doubleBackToExitPressedOnce = true;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce=false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booth);
        // Keeps the display awake, because the timer and the beat run while the screen can go
        // untouched.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        screenWidth = Util.getScreenWidth(getApplicationContext());

        final AdView mAdView = (AdView) findViewById(R.id.adView);
        // The ad view is hidden when a load fails and shown once an ad loads, so a failed ad takes
        // no layout space.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }
        });
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        textPlayPause = (FancyButton) findViewById(R.id.textPlayPause);
        textPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the pause state, then swaps the icon glyph and pauses or starts the topic
                // countdown to match.
                textPaused = !textPaused;
                if(textPaused){
                    textPlayPause.setIconResource("\uf04b");
                    countDownTimer.pause();
                }else{
                    textPlayPause.setIconResource("\uf04c");
                    countDownTimer.start();
                }
            }
        });

        rhymesProgressIndicator = (ProgressBarCircularIndeterminate) findViewById(R.id.rhymesQueryNotif);
        linesProgressIndicator = (ProgressBarCircularIndeterminate) findViewById(R.id.linesQueryNotif);

        slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingUpPanelLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves the touch to the panel's own handling.
                return false;
            }
        });

        mediaSeekBar = (MaterialMediaSeekbar) findViewById(R.id.media_seek);
        // Stretches the seekbar to the full display width in pixels.
        mediaSeekBar.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;

        beatIgnoreIds = new ArrayList<>();

        beatTags = new ArrayList<>();
        beatTags.addAll(Arrays.asList(BEAT_TAG_BANGERS,BEAT_TAG_CHILL,
                BEAT_TAG_INSPIRATIONAL, BEAT_TAG_OLD_SCHOOL,
                BEAT_TAG_SAD));

        musicAlbumCover = (ImageView) findViewById(R.id.album_pic);
        musicSongName = (TextView) findViewById(R.id.song_name);

        // runOnUiThread runs this at once when it is called on the UI thread; the task then
        // reposts itself every 1000 ms, copying the player position in milliseconds to the
        // seekbar. Both null checks are needed because the player and its control are built later,
        // in prepMediaPlayer.
        seekBarHandler = new Handler();
        runOnUiThread(new Runnable() {
            public void run() {
                if(playerControl != null) {
                    if (exoPlayer != null) {
                        int pos = playerControl.getCurrentPosition();
                        mediaSeekBar.setValue(pos);
                    }
                }
                seekBarHandler.postDelayed(this, 1000l);
            }
        });

        internetConnectivityHandler = new Handler();
        // The same self-reposting pattern, polling connectivity once a second through
        // checkForInternet.
        runOnUiThread(new Runnable() {
            public void run() {
                checkForInternet();
                internetConnectivityHandler.postDelayed(this, 1000l);
            }
        });

        mediaSeekBar.setOnValueChangedListener(new MaterialMediaSeekbar.OnValueChangedListener() {
            @Override
            public void onValueChanged(int position) {
                // Seeks only once a player and its control exist; the position is in milliseconds,
                // the same unit the STATE_READY handler uses for the seekbar maximum.
                if (exoPlayer != null && playerControl != null)
                    playerControl.seekTo(position);
            }
        });

        playButton = (FancyButton) findViewById(R.id.play_button);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap with a prepared player starts the beat and sets isRecording; a
                // later tap stops the player and captures where it stopped. isRecording is not
                // reset here, so every later tap takes the stop branch.
                if(!isRecording) {
                    initRecord();
                }else{
                    exoPlayer.stop();
                    endRecordingPositionInSong = exoPlayer.getCurrentPosition();
                    String beatUrl = currentBeat.getDownloadUrl();
                    Log.d("booth", "Record file: " + recordFileUri.toString());
                    Log.d("booth", "Pos : " + endRecordingPositionInSong);
                    Log.d("booth", "Song URL: " + beatUrl);
                }
            }
        });

        topics = new Topics(getApplicationContext());

        currentWordView = (TextView) findViewById(R.id.current_word);
        // This first topic is replaced almost at once, because onCreate ends by calling nextWord.
        currentWordView.setText(topics.getNextTopic());

        currentWordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first means a slow fetch for the old word cannot fill the grids after
                // the switch, because a cancelled AsyncTask gets onCancelled instead of
                // onPostExecute.
                asyncRhymeGetter.cancel(true);
                asyncLineGetter.cancel(true);
                countDownTimer.cancel();
                nextWord();
            }
        });

        timeBetweenTopicsText = (TextView) findViewById(R.id.timeBetweenTopicsText);

        timeBarDisplay = (ProgressBarDeterminate) findViewById(R.id.time_bar);
        currentWordView = (TextView) findViewById(R.id.current_word);

        // Ticks every 1 ms, and progress is the elapsed time: with timeLimit 15000 and 6000 ms
        // left, the bar shows 9000. The nextWord call at the end of onCreate swaps this timer for
        // one built by startCountDownTimer.
        countDownTimer = new CountDownTimerPausable(timeLimit, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeBarDisplay.setProgress(timeLimit - (int) millisUntilFinished);
            }
            @Override
            public void onFinish() {
                // Cancels any fetch still running for the expiring word before moving on.
                asyncRhymeGetter.cancel(true);
                asyncLineGetter.cancel(true);
                nextWord();
            }
        };

        rhymesGrid = (TwoWayGridView) findViewById(R.id.words_grid);
        linesGrid = (TwoWayGridView) findViewById(R.id.lines_grid);
        linesGrid.setVerticalScrollBarEnabled(false);
        rhymesGrid.setVerticalScrollBarEnabled(false);

        // swallows drags; a tap pages the grid forward, or back to the start at the end
        View.OnTouchListener gridDisableScroll = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only ACTION_MOVE and ACTION_UP are consumed; other actions, such as ACTION_DOWN,
                // return false and pass on.
                boolean consumedEvent = false;
                TwoWayGridView grid = (TwoWayGridView) v;

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    consumedEvent = true;
                }else if(event.getAction() == MotionEvent.ACTION_UP){
                    consumedEvent = true;

                    // A tap on a grid while the panel is expanded only collapses the panel.
                    if(slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED){
                        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    } else{
                        //if not at last item in grid, then scroll to next page

                        if(grid.getLastVisiblePosition() == grid.getAdapter().getCount()-1){
                            // If the last adapter position is visible, the end has been reached,
                            // so the grid returns to position 0.
                            grid.smoothScrollToPosition(0);
                        }else {
                            // Scrolls one screen width over 700 ms, which spans four rhyme cells
                            // or two line cells, given the widths set in the adapters.
                            grid.smoothScrollBy(screenWidth, 700);
                            grid.invalidate();
                        }
                    }
                }

                return consumedEvent;
            }
        };

        rhymesGrid.setOnTouchListener(gridDisableScroll);
        linesGrid.setOnTouchListener(gridDisableScroll);

        // No item click or selection handlers are attached; taps are handled by the touch listener
        // above.
        rhymesGrid.setOnItemClickListener(null);
        linesGrid.setOnItemClickListener(null);

        rhymesGrid.setOnItemSelectedListener(null);
        linesGrid.setOnItemSelectedListener(null);

        // Both lists start empty; the fetch tasks replace these fields with new lists.
        rhymingWords = new ArrayList<RhymingWord>();
        rhymingLines = new ArrayList<String>();

        timerEditBar = (Slider) findViewById(R.id.timer_seekbar);
        timerEditBar.setBallColor(ContextCompat.getColor(getApplicationContext(),R.color.colorAccent));
        timerEditBar.setBackgroundColorNoProg(ContextCompat.getColor(getApplicationContext(),R.color.seekbar_track_noprog));
        // The slider works in seconds; 15 matches the initial timeLimit of 15000 ms.
        timerEditBar.setValue(15);

        timerEditBar.setOnValueChangedListener(new Slider.OnValueChangedListener() {
            @Override
            public void onValueChanged(int value) {
                timeBetweenTopicsText.setText(String.format("Time Between Topics (%ds)", value));
                // The slider is in seconds and the timer in milliseconds: a value of 20 gives
                // 20000. Moving the slider restarts the countdown from the full new limit for the
                // current word; while the text is paused, the text button starts it.
                timeLimit = value * 1000;
                // Keeps the bar's scale equal to the new limit, so progress values from 0 to
                // timeLimit fill it exactly.
                timeBarDisplay.setMax(timeLimit);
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
                if(!textPaused)
                    countDownTimer.start();
            }
        });

        // Names the recording file in the external cache directory after the current time in
        // milliseconds, so each launch gets a new file.
        File recordFile = new File(getExternalCacheDir(), "RapPad_Record_" + System.currentTimeMillis() + ".mp4");
        Log.d("jjRec", "File: " + recordFile.getAbsolutePath());

        recordFileUri = Uri.fromFile(recordFile);
        rapRecorder = new RapRecorder(getApplicationContext(), recordFile);

        // setup everything before loading media
        nextBeat();
        nextWord();


    }

    /**
     * This starts the beat. playerControl is created only by prepMediaPlayer, so until then a tap
     * does nothing.
     */
    private void initRecord(){
        if(playerControl == null)
            return;
        // Set before playback starts, so the play button's next tap takes the stop branch.
        isRecording = !isRecording;
        playerControl.start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // prepMediaPlayer assigns exoPlayer and playerControl together, so a non-null player means
        // the control can be paused.
        if(exoPlayer != null) {
            musicIsPlaying = true;
            playerControl.pause();
        }
        if(!rapRecorder.isRecorderReleased())
            rapRecorder.stopAndFlush();
        if(asyncBeatGetter != null){
            asyncBeatGetter.cancel(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if(exoPlayer != null) {
            musicIsPlaying = true;
            playerControl.pause();
        }
        if(!rapRecorder.isRecorderReleased())
            rapRecorder.stopAndFlush();
        if(asyncBeatGetter != null){
            asyncBeatGetter.cancel(true);
        }

        // System.exit ends the whole process right after finish, so stopping this screen ends the
        // app rather than leaving it in the background.
        finish();
        System.exit(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Turns off play-when-ready and pauses before the player's resources are released.
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            playerControl.pause();
            exoPlayer.release();
        }
        if(asyncBeatGetter != null){
            asyncBeatGetter.cancel(true);
        }
        if(!rapRecorder.isRecorderReleased())
            rapRecorder.stopAndFlush();

        finish();
        System.exit(0);
    }

    /**
     * Shows each rhyme's word in a cell a quarter of the screen wide, for example 270 px on a 1080
     * px screen. A new cell view is inflated for every position.
     */
    private class GridAdapterRhymes extends ArrayAdapter<RhymingWord>
    {
        private Context mContext;
        private int res;
        private ArrayList<RhymingWord> gridData;

        public GridAdapterRhymes(Context context, int resource, ArrayList<RhymingWord> data) {
            super(context, resource, data);
            this.mContext = context;
            this.gridData = data;
            this.res = resource;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = vi.inflate(R.layout.j_simple_list_item, null);
            TextView tv = (TextView) v.findViewById(R.id.simple_grid_tv);

            tv.setWidth(screenWidth/4);

            tv.setText(gridData.get(position).getWord());

             return v;
        }
    }
    /**
     * Works like the rhymes adapter, but shows whole lines in cells half the screen wide, for
     * example 540 px on a 1080 px screen.
     */
    private class GridAdapterLines extends ArrayAdapter<String>
    {
        private Context mContext;
        private int res;
        private ArrayList<String> gridData;

        public GridAdapterLines(Context context, int resource, ArrayList<String> data) {
            super(context, resource, data);
            this.mContext = context;
            this.gridData = data;
            this.res = resource;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = vi.inflate(R.layout.j_simple_list_item, null);
            TextView tv = (TextView) v.findViewById(R.id.simple_grid_tv);

            tv.setWidth(screenWidth/2);

            tv.setText(gridData.get(position));

            return v;
        }
    }

    /**
     * Drops the running timer and starts a fresh one for the full timeLimit, so each new word gets
     * its whole time. Its onFinish cancels the fetches and calls nextWord, which calls back here
     * and keeps the word cycle going.
     */
    private void startCountDownTimer(){
        // Any exception from cancelling is ignored, so the new timer is always built.
        try {
            countDownTimer.cancel();
        }catch(Exception ignored){}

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
     * Hides both grids, restarts the timer, then shows the next topic. The fetches read
     * Topics.getCurrentTopic after getNextTopic has run. When offline nothing is fetched, so the
     * grids stay hidden until a reconnect calls nextWord again.
     */
    private void nextWord(){
        fadeOutBothGrids();
        startCountDownTimer();
        this.currentWordView.setText(topics.getNextTopic());

        if(isConnected){
            getNewRhymesAsync(Topics.getCurrentTopic());
            getNewLinesAsync(Topics.getCurrentTopic());
        }
    }

    /**
     * Releases the old player only if it is playing, then, when online, prepares a Beat with id 1
     * built from fixed values. STATE_ENDED in the player listener calls back here, so the same
     * beat is prepared again after it ends.
     */
    private void nextBeat(){
        if(playerControl != null){
            if(playerControl.isPlaying()){
                exoPlayer.release();
            }
        }
        if(isConnected){
            Beat fakeBeat = new Beat(1,"Test Beast", "http://i.imgur.com/kW7hXuR.png", "slug", DEBUG_MP3_2);
            currentBeat = fakeBeat;
            prepMediaPlayer(currentBeat);
        }
    }

/*
*   shows the beat's name and artwork and prepares the ExoPlayer for it
*   @param beat - The beat to play
*/
    private void prepMediaPlayer(Beat beat){
        beatIgnoreIds.add(beat.getId());
        musicSongName.setText(beat.getName());

        // Loads the artwork scaled to fill the image view and cropped to the centre; on error the
        // launcher icon is shown instead.
        Picasso.with(getApplicationContext())
                .load(beat.getArtworkUrl())
                .fit()
                .centerCrop()
                .into(musicAlbumCover, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                        // set to default image if there's an error
                        Picasso.with(getApplicationContext())
                                .load(R.mipmap.ic_launcher)
                                .into(musicAlbumCover);

                    }
                });
        Uri uri = Uri.parse(beat.getDownloadUrl());

        // One FrameworkSampleSource feeds one audio renderer, which matches the renderer count of
        // 1 passed to the player factory.
        sampleSource = new FrameworkSampleSource(getApplicationContext(), uri, null);
        audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource);

        exoPlayer = ExoPlayer.Factory.newInstance(1);
        exoPlayer.prepare(audioRenderer);
        // With play-when-ready false, the beat stays silent until initRecord calls
        // playerControl.start.
        exoPlayer.setPlayWhenReady(false);

        exoPlayer.addListener(new ExoPlayer.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch(playbackState){
                    case ExoPlayer.STATE_BUFFERING:
                        break;
                    // When the beat ends, nextBeat prepares a new player.
                    case ExoPlayer.STATE_ENDED:
                        nextBeat();
                        break;
                    case ExoPlayer.STATE_IDLE:
                        break;
                    case ExoPlayer.STATE_PREPARING:
                        break;
                    case ExoPlayer.STATE_READY:
                        // The duration in milliseconds becomes the seekbar maximum, matching the
                        // positions the poller writes.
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
        // Built last; once it is non-null, initRecord and the seekbar poller start acting on the
        // player.
        playerControl = new PlayerControl(exoPlayer);
    }

    /*
    * These can be added to any UI element to add a fade in effect.
    * @param view - The ui element to show
    * */
    private void fadeInUiElement(final View view){
        // Makes the view visible as the 100 ms fade starts, so an element hidden by
        // fadeOutUiElement can be seen fading in.
        YoYo.with(Techniques.FadeIn).duration(100).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Visible again at the end, since a fade-out still running may have hidden it.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(view);
    }

    /*
    * These can be added to any UI element to add a fade out effect.
    * @param view - The ui element to hide
    * */
    private void fadeOutUiElement(final View view){
        // After the 100 ms fade the view is set INVISIBLE, which hides it but keeps its layout
        // space.
        YoYo.with(Techniques.FadeOut).duration(100).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(view);
    }
    private void fadeOutBothGrids(){
        fadeOutUiElement(rhymesGrid);
        fadeOutUiElement(linesGrid);
    }

    /**
     * Compares the last known state with a fresh check. While offline, every poll calls
     * handleInternetLost; only the first online poll after that calls handleInternetReconnect. For
     * polls of online, offline, offline, online the results are nothing, lost, lost, reconnect.
     */
    private void checkForInternet(){
        boolean onlineBeforeFunc = true;

        if(!isConnected){
            onlineBeforeFunc = false;
        }
        isConnected = Util.isOnline(getApplicationContext());

        if(!isConnected){
            handleInternetLost();
        }else if(isConnected && !onlineBeforeFunc){
            handleInternetReconnect();
        }
    }

    private void handleInternetLost(){
        // Called once per offline poll, so the stop is repeated every second while offline.
        if (!isConnected){
            if(exoPlayer != null)
                exoPlayer.stop();
        }
    }

    /**
     * A reconnect moves to a new word, which also fetches its rhymes and lines now that
     * isConnected is true.
     */
    private void handleInternetReconnect(){
        nextWord();
    }

    /*
    * Runs the beat getter, which then prepares the player with the current beat
    */
    private void getNewBeatAsync(){
        // Kept in a field so that onPause, onStop and onDestroy can cancel it.
        asyncBeatGetter = new AsyncBeatGetter();
         asyncBeatGetter.execute();
    }

    private void getNewRhymesAsync(String topic){
        // A new task is made each time, since an AsyncTask can be executed only once; replacing
        // the field keeps later cancel calls aimed at the latest fetch.
        asyncRhymeGetter = new AsyncRhymeGetter();
        asyncRhymeGetter.execute(topic);
    }

    private void getNewLinesAsync(String topic){
        asyncLineGetter = new AsyncLineGetter();
        asyncLineGetter.execute(topic);
    }

    /**
     * The loop guard starts false, so doInBackground returns at once and onPostExecute prepares
     * the player with currentBeat on the UI thread.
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
            boolean currentlyGettingBeat = false;
            while(currentlyGettingBeat){
                if(isCancelled())
                    break;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            prepMediaPlayer(currentBeat);
        }
    }

    /**
     * Fetches lines for the topic in params[0]: the spinner fades in on the UI thread, the
     * background step replaces the shared rhymingLines field, and onPostExecute binds that list to
     * a new adapter.
     */
    private class AsyncLineGetter extends AsyncTask<String, Void, Void> {

        @Override
        protected void onCancelled(Void aVoid) {
            // In AsyncTask this super call invokes the no-argument onCancelled below, so the
            // spinner still fades out.
            super.onCancelled(aVoid);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            YoYo.with(Techniques.FadeOut).duration(100).playOn(linesProgressIndicator);
        }

        @Override
        protected Void doInBackground(String... params) {

            boolean currentlyGettingRhymes = false;
            while(currentlyGettingRhymes){
                if(isCancelled())
                    return null;
            }

            // AFTER cancel check
            // On an IO or JSON error the list stays empty, so the last word's lines are not shown
            // again under the new one.
            rhymingLines = new ArrayList<String>();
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

            YoYo.with(Techniques.FadeIn).duration(100).playOn(linesProgressIndicator);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Resets the grid to its first item before showing it, so the new list starts at its
            // first page.
            linesGrid.smoothScrollToPosition(0);
            fadeInUiElement(linesGrid);
            linesAdapter = new GridAdapterLines(getApplicationContext(),
                    R.layout.j_simple_list_item, rhymingLines);

            linesGrid.setAdapter(linesAdapter);

            YoYo.with(Techniques.FadeOut).duration(100).playOn(linesProgressIndicator);
        }
    }

    /**
     * Follows the same flow as the line getter, for rhyming words in rhymingWords; only the
     * no-argument onCancelled is overridden here, and AsyncTask's default onCancelled(Result)
     * calls it.
     */
    private class AsyncRhymeGetter extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {

            boolean currentlyGettingRhymes = false;
            while(currentlyGettingRhymes){
                if(isCancelled())
                    return null;
            }

            // AFTER cancel check
            // On an IO or JSON error the list stays empty, so the previous word's rhymes are not
            // shown again.
            rhymingWords = new ArrayList<RhymingWord>();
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

            YoYo.with(Techniques.FadeIn).duration(100).playOn(rhymesProgressIndicator);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            rhymesGrid.smoothScrollToPosition(0);
            fadeInUiElement(rhymesGrid);
            rhymesAdapter = new GridAdapterRhymes(getApplicationContext(),
                    R.layout.j_simple_list_item, rhymingWords);

            rhymesGrid.setAdapter(rhymesAdapter);

            YoYo.with(Techniques.FadeOut).duration(100).playOn(rhymesProgressIndicator);
        }

        @Override
        protected void onCancelled() {
            // Fades out the spinner when a word change or a timer end cancels this fetch, so it
            // does not stay on screen.
            super.onCancelled();

            YoYo.with(Techniques.FadeOut).duration(100).playOn(rhymesProgressIndicator);
        }
    }
}
