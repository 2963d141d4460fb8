/*
 * Holds the ad switch, the ad unit ids and the one shared slot that the interstitial manager reads
 * and fills.
 */
package app.ads

import com.google.android.gms.ads.interstitial.InterstitialAd

object AdConfig {

    private const val ADS_ENABLED = true
    private const val INTERSTITIAL_FREQUENCY = 5
    private const val TEST_UNIT_ID_FIRST = "ca-app-pub-3940256099942544/6300978111"
    private const val TEST_UNIT_ID_SECOND = "ca-app-pub-3940256099942544/1033173712"
    private const val TEST_UNIT_ID_THIRD = "ca-app-pub-3940256099942544/5224354917"

    private const val AD_UNIT_ID_FIRST = "YOUR_FIRST_AD_UNIT_ID"
    private const val AD_UNIT_ID_SECOND = "YOUR_SECOND_AD_UNIT_ID"

    val isAdsEnabled get() = ADS_ENABLED
    val firstAdUnitId get() = AD_UNIT_ID_FIRST
    val secondAdUnitId get() = AD_UNIT_ID_SECOND
    /**
     * Set when a load succeeds, and set to null when a load fails or when a dismissal triggers a
     * reload; null means there is nothing to show.
     */
    var interstitialAd: InterstitialAd? = null


}
