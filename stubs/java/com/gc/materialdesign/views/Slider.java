/*
 * This stub sets its own OnSeekBarChangeListener in the constructor, so any later
 * setOnSeekBarChangeListener call replaces that listener, and the value listener then stops
 * hearing user changes.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Stand-in for the Material Design views library's Slider, written from the app's calls. It is
 * Android's SeekBar: setValue sets the progress, and the value listener hears only changes the
 * user makes (never those from setValue). The ball (thumb) and the unfilled track can be
 * coloured.
 */
public class Slider extends SeekBar {

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    private OnValueChangedListener onValueChangedListener;

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && onValueChangedListener != null) {
                    onValueChangedListener.onValueChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setValue(int value) {
        setProgress(value);
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        onValueChangedListener = listener;
    }

    public void setBallColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setThumbTintList(ColorStateList.valueOf(color));
        } else if (getThumb() != null) {
            getThumb().mutate().setColorFilter(
                    new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
    }

    public void setBackgroundColorNoProg(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setProgressBackgroundTintList(ColorStateList.valueOf(color));
        } else if (getProgressDrawable() instanceof LayerDrawable) {
            Drawable track = ((LayerDrawable) getProgressDrawable().mutate())
                    .findDrawableByLayerId(android.R.id.background);
            if (track != null) {
                track.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }
    }
}
