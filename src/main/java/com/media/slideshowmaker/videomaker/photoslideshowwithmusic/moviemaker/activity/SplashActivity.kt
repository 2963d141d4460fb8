/*
 * Acts as the launch screen. It goes fullscreen, starts loading an interstitial and initializing
 * the Mobile Ads SDK, then routes the user. If the first-start flag reads true, TourActivity opens
 * at once; otherwise MainActivity opens after a 2000 ms delay. In both cases the splash finishes
 * itself. The handler is kept in a field so onDestroy can cancel a pending delayed navigation.
 */
package com.media.slideshowmaker.videomaker.photoslideshowwithmusic.moviemaker.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.ads.InterstitialAdManager
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.MovieMaker.R

class SplashActivity : AppCompatActivity() {

    private var handler: Handler? = null

    /**
     * A missing key reads as true, so an install with no stored flag counts as a first start.
     */
    private fun isFirstTimeStart(): Boolean {
        return applicationContext
            .getSharedPreferences("IntroSliderApp", Context.MODE_PRIVATE)
            .getBoolean("FirstTimeStartFlag", true)
    }

    private fun onAdsInitialized(initializationStatus: InitializationStatus) {

    }

    /**
     * Finishing removes the splash from the back stack, so Back from the main screen does not
     * return here.
     */
    private fun navigateToMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun hideSystemUi() {
        // The LAYOUT flags let content draw behind the system bars. IMMERSIVE_STICKY shows the
        // bars only briefly after a swipe.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        // statusBarColor only takes effect while this flag is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        hideSystemUi()
        InterstitialAdManager.loadInterstitial(this)
        handler = Handler()
        MobileAds.initialize(this) {
            onAdsInitialized(it)
        }

        if (isFirstTimeStart()) {
            startActivity(Intent(this, TourActivity::class.java))
            finish()
        } else {
            // Posted on the field handler so onDestroy can remove it if the user leaves within the
            // 2000 ms.
            handler?.postDelayed({ navigateToMain() }, 2000L)
        }
    }

    override fun onDestroy() {
        // A null token removes every pending callback, so navigateToMain never runs after the
        // splash is destroyed.
        handler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

}
