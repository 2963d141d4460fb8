/*
 * Loads one interstitial into AdConfig's shared slot and shows it when asked, always finishing by
 * calling onDismiss on the shared MusicPlayer listener. The listener lives in the companion and
 * each new manager overwrites it, so every instance reports to the listener that was passed last.
 * loadInterstitial has to have finished successfully before showInterstitial can show anything. If
 * it has not, the listener is called at once, as though an ad had closed.
 */
package app.ads

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class InterstitialAdManager(onDismiss: MusicPlayer) {

    init {
        onDismissCallback = onDismiss
    }

    companion object {
        var onDismissCallback: MusicPlayer? = null

        fun loadInterstitial(context: Context?) {

            if (AdConfig.isAdsEnabled) {
                // The SDK is initialized again on every load call, and the load below does not
                // wait for the empty completion listener. A null context fails here at the !!.
                MobileAds.initialize(
                    context!!,
                    OnInitializationCompleteListener { })
                val adRequest = AdRequest.Builder().build()

                // The load runs asynchronously. Its only effect is to store the ad in
                // AdConfig.interstitialAd, or to clear that slot, from the callback.
                InterstitialAd.load(context,
                    AdConfig.secondAdUnitId,
                    adRequest,
                    object : InterstitialAdLoadCallback() {
                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            super.onAdFailedToLoad(loadAdError)
                            AdConfig.interstitialAd = null
                        }

                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
                            AdConfig.interstitialAd = interstitialAd
                        }
                    })
            }

        }
    }

    fun showInterstitial(activity: Activity?, reloadOnDismiss: Boolean) {
        if (AdConfig.interstitialAd != null) {
            AdConfig.interstitialAd?.show(activity!!)
            AdConfig.interstitialAd?.fullScreenContentCallback =
                object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // Clearing the slot before reloading means a later show call finds nothing
                        // until the new load succeeds.
                        if (reloadOnDismiss) {
                            AdConfig.interstitialAd = null
                            loadInterstitial(activity)
                        }
                        // The listener is called after the optional reload starts, so the caller
                        // continues without waiting for the next ad. A manager must have been
                        // constructed, or the !! throws.
                        onDismissCallback!!.onDismiss()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        super.onAdFailedToShowFullScreenContent(adError)
                        onDismissCallback!!.onDismiss()
                    }


                }
        } else {
            // No ad is in the slot, so control returns to the caller straight away through the
            // same listener.
            onDismissCallback!!.onDismiss()
        }
    }
}
