package com.google.android.exoplayer;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

/**
 * Stand-in for ExoPlayer 1.x's FrameworkSampleSource, written from the app's calls. It keeps the
 * context, URI and request headers (may be null) that ExoPlayer hands to MediaPlayer.
 */
public class FrameworkSampleSource implements SampleSource {

    final Context context;
    final Uri uri;
    final Map<String, String> headers;

    public FrameworkSampleSource(Context context, Uri uri, Map<String, String> headers) {
        this.context = context;
        this.uri = uri;
        this.headers = headers;
    }
}
