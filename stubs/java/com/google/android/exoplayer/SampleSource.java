package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer 1.x's SampleSource, written from the app's calls. It only marks a source
 * of media that a renderer can be built on.
 */
public interface SampleSource {
}
