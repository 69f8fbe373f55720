package com.brarovo.rappadfreestyle;

import android.app.Application;
import android.util.Log;

import com.lifeofcoding.cacheutlislibrary.CacheUtils;

/**
 * The app's Application. No analytics service can be had here, so trackEvent writes each event to
 * the log instead of handing it on.
 */
public class AnalyticsApplication extends Application {
    private static AnalyticsApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CacheUtils.configureCache(this);
        // The offline topic cache that Util fills lives in Topics, which the rhyme dialog may need
        // before any screen has made one.
        new Topics(this);
    }

    public static AnalyticsApplication getInstance() {
        return instance;
    }

    public void trackEvent(String category, String action, String label) {
        Log.i("Analytics", category + " / " + action + " / " + label);
    }
}
