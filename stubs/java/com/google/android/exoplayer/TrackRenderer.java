package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer 1.x's TrackRenderer, written from the app's calls. It is the type the
 * renderers handed to ExoPlayer.prepare share; the playing itself is done by ExoPlayer.
 */
public abstract class TrackRenderer {
}
