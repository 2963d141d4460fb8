// Stand-in for Google Mobile Ads, which no registry here serves: the calls the app makes, and no ad is
// ever filled (every load reports "no fill").
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
