// Stand-in for Google Mobile Ads, which no registry here serves: the calls the app makes, and no ad is
// ever filled (every load reports "no fill").
package com.google.android.gms.ads;

public final class AdRequest {
    /** The error code of a request that was served no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {}

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
