package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for the Material Design views library's ProgressBarCircularIndeterminate, written from
 * the app's calls. It is Android's default ProgressBar, the indeterminate circular spinner.
 */
public class ProgressBarCircularIndeterminate extends ProgressBar {

    public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
