/*
 * Counts down by posting one Runnable to the main looper. start fixes an end time from the time
 * left, and each tick reports what remains and reposts itself. pause stores the remainder, then
 * removes the pending tick. The running flag lets only one tick be queued at a time.
 */
package com.brarovo.rappadfreestyle.libclasses;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown that calls onTick every countDownInterval ms and onFinish at the end, on the main
 * thread. pause() keeps the time left, and start() resumes from it.
 */
public abstract class CountDownTimerPausable {
    private final long countDownInterval;
    private long millisRemaining;
    private long stopTimeInFuture;
    private boolean running = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                running = false;
                millisRemaining = 0;
                onFinish();
            } else {
                onTick(millisLeft);
                // The wait is capped at what is left, so with 30 ms left and a 100 ms interval the
                // next tick comes after 30 ms and onFinish is not late.
                handler.postDelayed(this, Math.min(countDownInterval, millisLeft));
            }
        }
    };

    public CountDownTimerPausable(long millisInFuture, long countDownInterval) {
        this.millisRemaining = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public void start() {
        if (!running) {
            running = true;
            stopTimeInFuture = SystemClock.elapsedRealtime() + millisRemaining;
            handler.post(tick);
        }
    }

    public void pause() {
        if (running) {
            // For example, 1000 ms started and paused 600 ms later stores 400, and the next start
            // ends 400 ms after it.
            millisRemaining = stopTimeInFuture - SystemClock.elapsedRealtime();
            cancel();
        }
    }

    /**
     * cancel leaves millisRemaining as it is, so a later start runs again from the last paused or
     * initial value.
     */
    public void cancel() {
        handler.removeCallbacks(tick);
        running = false;
    }
}
