package uk.co.deanwild.materialshowcaseview;

import android.graphics.Color;

/**
 * Stand-in for MaterialShowcaseView's ShowcaseConfig, written from the app's calls. It holds the
 * delay before each item of a MaterialShowcaseSequence and the colour of the overlay mask.
 */
public class ShowcaseConfig {

    private long delay;
    private int maskColor = Color.BLACK;

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    long getDelay() {
        return delay;
    }

    int getMaskColor() {
        return maskColor;
    }
}
