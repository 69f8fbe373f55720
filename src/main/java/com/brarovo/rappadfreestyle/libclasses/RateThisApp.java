/*
 * Decides from three SharedPreferences values whether to ask for a rating. onStart stamps the
 * first start's time and counts starts, and showRateDialogIfNeeded compares them with the Config
 * given to init, so init must run before the dialog check. Rate now and No, thanks both set the
 * opt-out flag, which makes every later check return at once.
 */
package com.brarovo.rappadfreestyle.libclasses;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app once it has been installed for installDays days and launched
 * launchTimes times, until the user rates it or says no.
 */
public class RateThisApp {
    private static final String PREFS_NAME = "RateThisApp";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_OPT_OUT = "opt_out";
    /**
     * One day in ms, as a long, so installDays times it is computed in long: 30 days gives
     * 2,592,000,000, more than an int holds.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static Config config;

    public static class Config {
        private int installDays;
        private int launchTimes;
        private int titleId;
        private int messageId;

        /**
         * The title and message ids stay 0 until the setters are called.
         */
        public Config(int installDays, int launchTimes) {
            this.installDays = installDays;
            this.launchTimes = launchTimes;
        }

        public void setTitle(int stringId) {
            titleId = stringId;
        }

        public void setMessage(int stringId) {
            messageId = stringId;
        }
    }

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    /**
     * Records the first start's date and counts the launches.
     */
    public static void onStart(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Only the first call stores the time, so later starts don't move the install date.
        if (!prefs.contains(KEY_INSTALL_DATE)) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        editor.apply();
    }

    public static void showRateDialogIfNeeded(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // With no stored date the default is now, so the elapsed time is 0 and only an installDays
        // of 0 passes.
        boolean installedLongEnough = System.currentTimeMillis() - prefs.getLong(KEY_INSTALL_DATE, System.currentTimeMillis())
                >= config.installDays * DAY_MILLIS;
        // Any one failing condition returns; for example, with launchTimes 5, a fourth counted
        // start shows nothing yet.
        if (prefs.getBoolean(KEY_OPT_OUT, false) || !installedLongEnough
                || prefs.getInt(KEY_LAUNCH_TIMES, 0) < config.launchTimes) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(config.titleId)
                .setMessage(config.messageId)
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the app's store page by package name, then sets the opt-out flag
                        // so the dialog isn't offered again.
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                        prefs.edit().putBoolean(KEY_OPT_OUT, true).apply();
                    }
                })
                // Later leaves the counts as they are, so the dialog comes back at a later launch
                .setNeutralButton("Later", null)
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_OPT_OUT, true).apply();
                    }
                })
                .show();
    }
}
