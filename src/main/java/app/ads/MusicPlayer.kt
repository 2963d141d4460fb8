package app.ads

/**
 * What InterstitialAdManager hands control back to once an interstitial is over, or at once when none
 * is ready.
 */
fun interface MusicPlayer {
    fun onDismiss()
}
