// Stand-in for Google Mobile Ads, which no registry here serves: the calls the app makes, and no ad is
// ever filled (every load reports "no fill").
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {}

    public void onAdFailedToShowFullScreenContent(AdError adError) {}
}
