package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the Material Design views library's MaterialMediaSeekbar, written from the app's
 * calls. It is a Slider used as a media position bar: setMax, setValue and the user-only
 * OnValueChangedListener all come from Slider and SeekBar.
 */
public class MaterialMediaSeekbar extends Slider {

    public MaterialMediaSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
