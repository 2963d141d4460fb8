/*
 * Starts the app as the manifest declares it, with MyApplication created by Robolectric before
 * each test. It then drives SplashActivity, TourActivity and MainActivity one at a time, checking
 * which activity each one starts through the shadow's next started intent. The first-start choice
 * rests on the FirstTimeStartFlag boolean in the IntroSliderApp preferences, which reads as true
 * when absent. The tour clears it, and the second-start test sets it false before the splash is
 * built. With the licence refused, the app leaves its editor and Koin off, and the home screen
 * disables its editor buttons.
 */
package com.media.slideshowmaker.videomaker.photoslideshowwithmusic.moviemaker.activity

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.MovieMaker.R
import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.moviemaker.MyApplication
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.AppInfoBottomSheet

/**
 * Jobs A1-A3, A8, S1 through the program's own start: MyApplication (from the manifest), the
 * splash, the tour and the home screen. The licence stand-in refuses.
 */
@RunWith(RobolectricTestRunner::class)
class StartPathTest {

    /**
     * The application Robolectric created for this test, cast to MyApplication.
     */
    private val app = ApplicationProvider.getApplicationContext<MyApplication>()

    /**
     * setup runs create, start and resume, so the home screen's views are bound before it is
     * returned.
     */
    private fun homeScreen(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun refusedLicenceLeavesTheEditorOffAndKoinUnstarted() {
        // A refused licence leaves the editor null and never starts a Koin context.
        assertNull(app.editor)
        assertNull(GlobalContext.getOrNull())
    }

    @Test
    fun freshInstallGoesFromSplashThroughTourToHome() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // On a fresh install the flag reads its default of true, so the splash finishes at once
        // and starts the tour.
        assertTrue(splash.isFinishing)
        val tourIntent = shadowOf(splash).nextStartedActivity
        assertEquals(TourActivity::class.java.name, tourIntent.component!!.className)

        // The tour is built from the very intent the splash sent.
        val tour = Robolectric.buildActivity(TourActivity::class.java, tourIntent).setup().get()
        tour.findViewById<View>(R.id.btnTourStart)!!.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(tour).nextStartedActivity.component!!.className)
        // The tour's start button opens the home screen and stores the flag as false, which sends
        // later starts past the tour.
        assertFalse(
            app.getSharedPreferences("IntroSliderApp", Context.MODE_PRIVATE).getBoolean("FirstTimeStartFlag", true)
        )
    }

    @Test
    fun secondStartGoesFromSplashToHomeAfterTwoSeconds() {
        // commit writes synchronously, so the flag is stored before the splash reads it.
        app.getSharedPreferences("IntroSliderApp", Context.MODE_PRIVATE).edit()
            .putBoolean("FirstTimeStartFlag", false).commit()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // On a second start nothing is launched at once; the home screen comes from a delayed
        // post.
        assertNull(shadowOf(splash).nextStartedActivity)

        // Advancing the main looper's clock by 2,000 ms runs that post, after which the home
        // screen has been started and the splash is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun homeScreenDisablesTheEditorButtonsWhenTheLicenceRefuses() {
        val home = homeScreen()
        // All three editor entry buttons are disabled, while settings stays usable.
        listOf(home.btnVideoEditor, home.btnPiPVideoEditor, home.btnDraftsVideoEditor).forEach {
            assertFalse(it.isEnabled)
        }
        assertTrue(home.btnSetting.isEnabled)
        assertTrue(home.findViewById<TextView>(R.id.versionTextView)!!.text.startsWith("Version "))
    }

    @Test
    fun settingsOpensTheAppInfoSheet() {
        val home = homeScreen()
        home.btnSetting.performClick()
        // Idling lets the click's fragment transaction commit before the fragments are read.
        shadowOf(Looper.getMainLooper()).idle()

        // single() requires the sheet to be the only fragment the home screen holds.
        val sheet = home.supportFragmentManager.fragments.single() as AppInfoBottomSheet
        val version = sheet.requireView().findViewById<TextView>(R.id.versionTextView)!!.text
        assertTrue(version.startsWith("Version "))
    }
}
