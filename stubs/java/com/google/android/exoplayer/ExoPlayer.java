/*
 * Unlike ExoPlayer, which drives every renderer it is given, prepare here uses only the first
 * MediaCodecAudioTrackRenderer whose source is a FrameworkSampleSource and ignores all other
 * renderers. STATE_BUFFERING is never entered in this stub, so the state goes straight from
 * PREPARING to READY.
 */
package com.google.android.exoplayer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer 1.x, written from the app's calls. Playback is handed on to
 * android.media.MediaPlayer: prepare() takes the FrameworkSampleSource of the
 * MediaCodecAudioTrackRenderer it is given and prepares it asynchronously. The state goes
 * PREPARING, then READY once prepared (playing if play-when-ready is set), then ENDED when the
 * media completes; stop() and errors return it to IDLE. Every listener call is posted to the main
 * looper, so it always arrives after the call that caused it has returned. Media errors are
 * reported through onPlayerError and never thrown. After release() every call is ignored.
 */
public class ExoPlayer {

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    private static final long UNKNOWN_TIME = -1;

    public static final class Factory {

        private Factory() {
        }

        /**
         * rendererCount is ignored in this stub; ExoPlayer uses it to size its per-renderer track
         * state.
         */
        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayer();
        }
    }

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private final MediaCallbacks callbacks = new MediaCallbacks();

    private MediaPlayer mediaPlayer;
    // True while mediaPlayer is Prepared, Started, Paused or PlaybackCompleted.
    private boolean prepared;
    private boolean released;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    // The position reported when no prepared MediaPlayer exists (0, or where stop() left it).
    private long lastPositionMs;

    ExoPlayer() {
    }

    public void addListener(Listener listener) {
        if (!released && listener != null) {
            listeners.add(listener);
        }
    }

    public void prepare(TrackRenderer... renderers) {
        if (released) {
            return;
        }
        releaseMediaPlayer();
        lastPositionMs = 0;
        FrameworkSampleSource source = findSource(renderers);
        if (source == null) {
            fail(new ExoPlaybackException("No FrameworkSampleSource among the renderers"));
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(callbacks);
        mediaPlayer.setOnCompletionListener(callbacks);
        mediaPlayer.setOnErrorListener(callbacks);
        setState(STATE_PREPARING);
        try {
            mediaPlayer.setDataSource(source.context, source.uri, source.headers);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            fail(new ExoPlaybackException(e));
        } catch (RuntimeException e) {
            fail(new ExoPlaybackException(e));
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (prepared && state == STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        postStateChanged();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    for (Listener listener : listeners) {
                        listener.onPlayWhenReadyCommitted();
                    }
                }
            }
        });
    }

    public boolean getPlayWhenReady() {
        return !released && playWhenReady;
    }

    public void seekTo(long positionMs) {
        if (released || !prepared) {
            return;
        }
        mediaPlayer.seekTo((int) Math.max(0, Math.min(positionMs, Integer.MAX_VALUE)));
        if (state == STATE_ENDED) {
            // Seeking back into ended media makes it playable again.
            if (playWhenReady) {
                mediaPlayer.start();
            }
            setState(STATE_READY);
        }
    }

    public long getDuration() {
        if (released || !prepared) {
            return UNKNOWN_TIME;
        }
        int duration = mediaPlayer.getDuration();
        return duration < 0 ? UNKNOWN_TIME : duration;
    }

    public long getCurrentPosition() {
        if (released) {
            return 0;
        }
        if (prepared) {
            return mediaPlayer.getCurrentPosition();
        }
        return lastPositionMs;
    }

    public void stop() {
        if (released) {
            return;
        }
        releaseMediaPlayer();
        setState(STATE_IDLE);
    }

    public void release() {
        if (released) {
            return;
        }
        releaseMediaPlayer();
        released = true;
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
        state = STATE_IDLE;
        playWhenReady = false;
        lastPositionMs = 0;
    }

    private static FrameworkSampleSource findSource(TrackRenderer[] renderers) {
        if (renderers == null) {
            return null;
        }
        for (TrackRenderer renderer : renderers) {
            if (renderer instanceof MediaCodecAudioTrackRenderer) {
                SampleSource source = ((MediaCodecAudioTrackRenderer) renderer).source;
                if (source instanceof FrameworkSampleSource) {
                    return (FrameworkSampleSource) source;
                }
            }
        }
        return null;
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer == null) {
            return;
        }
        if (prepared) {
            lastPositionMs = mediaPlayer.getCurrentPosition();
        }
        MediaPlayer old = mediaPlayer;
        mediaPlayer = null;
        prepared = false;
        try {
            old.release();
        } catch (RuntimeException ignored) {
            // Nothing more can be done with a player that fails to release.
        }
    }

    private void fail(final ExoPlaybackException error) {
        releaseMediaPlayer();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    for (Listener listener : listeners) {
                        listener.onPlayerError(error);
                    }
                }
            }
        });
        setState(STATE_IDLE);
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            postStateChanged();
        }
    }

    private void postStateChanged() {
        final boolean reportedPlayWhenReady = playWhenReady;
        final int reportedState = state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    for (Listener listener : listeners) {
                        listener.onPlayerStateChanged(reportedPlayWhenReady, reportedState);
                    }
                }
            }
        });
    }

    private class MediaCallbacks implements MediaPlayer.OnPreparedListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (released || mp != mediaPlayer) {
                return;
            }
            prepared = true;
            if (playWhenReady) {
                mp.start();
            }
            setState(STATE_READY);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (released || mp != mediaPlayer) {
                return;
            }
            setState(STATE_ENDED);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (!released && mp == mediaPlayer) {
                // A player in the Error state must not be asked for its position.
                prepared = false;
                fail(new ExoPlaybackException("MediaPlayer error " + what + ", extra " + extra));
            }
            return true;
        }
    }
}
