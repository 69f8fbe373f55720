package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest, written from the app's calls. A request carries
 * nothing, since the stand-in AdView never serves an ad; ERROR_CODE_NO_FILL is the code its
 * loads fail with.
 */
public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
