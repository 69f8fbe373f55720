package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer 1.x's MediaCodecAudioTrackRenderer, written from the app's calls. It
 * keeps the sample source so that ExoPlayer.prepare can find what to play.
 */
public class MediaCodecAudioTrackRenderer extends TrackRenderer {

    final SampleSource source;

    public MediaCodecAudioTrackRenderer(SampleSource source) {
        this.source = source;
    }
}
