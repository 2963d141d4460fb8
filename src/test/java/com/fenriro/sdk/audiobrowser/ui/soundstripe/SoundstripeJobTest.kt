/*
 * Follows one Soundstripe song from the popular list to the host, with the Koin graph started by
 * AppBehindTheLicence under a licence that enables Soundstripe. The proxy server starts in a field
 * initialiser, its base URL goes into a system property, and stopProxy writes the earlier value
 * back after the test. Inside goOnline the test reads the three popular titles, searches for rain,
 * plays and accepts Summer Rain, then drags and flings the cut's waveform and applies the cut. The
 * final assertions check the downloaded file and that the cut spans the 2_000 ms video starting at
 * 0 ms.
 */
package com.fenriro.sdk.audiobrowser.ui.soundstripe

import android.app.Application
import android.media.MediaFormat
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.ui.MusicLibraryArgs
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.widget.MusicLibrarySearchView
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.widget.TrackCutViewModel
import com.fenriro.sdk.core.HostGLES20
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.stubs.soundstripe.SoundstripeStandIn
import fakes.MusicTrackHost
import fakes.AppBehindTheLicence
import fakes.behindTheLicence
import fakes.controlShowing
import fakes.goOnline
import fakes.waitFor
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import org.koin.core.context.GlobalContext

/**
 * AU3 behind the licence's Soundstripe flag, through the app's Koin graph and the sheet's screens:
 * the popular songs of the proxy (SoundstripeStandIn, named by fenriro.soundstripeUrl) are listed,
 * a search finds one, and that song, played, accepted, downloaded and cut, comes back to the host.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostGLES20::class])
class SoundstripeJobTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val proxy = SoundstripeStandIn.start()
    /**
     * setProperty returns the earlier value, which stopProxy writes back.
     */
    private val proxyUrl = System.setProperty(SoundstripeStandIn.URL_PROPERTY, proxy.baseUrl)

    /**
     * The lambda enables Soundstripe in the licence that the rule installs.
     */
    @get:Rule
    val koin = AppBehindTheLicence { behindTheLicence(supportsSoundstripe = true) }

    @After
    fun stopProxy() {
        System.setProperty(SoundstripeStandIn.URL_PROPERTY, proxyUrl)
        proxy.close()
    }


    /**
     * Titles of the rows currently attached to the list, skipping rows that have no title view.
     */
    private fun RecyclerView.titles(): List<String> =
        (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(R.id.title)?.text?.toString() }

    /**
     * The single attached row whose title is exactly this text; single() fails if none or several
     * match.
     */
    private fun RecyclerView.row(title: String): View =
        (0 until childCount).map { getChildAt(it) }.single { it.findViewById<TextView>(R.id.title)?.text == title }

    @Test
    fun popularSongsAreListedOneIsFoundAndComesBackCut() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val host = MusicTrackHost().also { activity.supportFragmentManager.beginTransaction().add(it, "host").commitNow() }
        // videoDurationMs = 2_000 is the cut length that the end of the test checks.
        val sheet = SoundstripeBottomSheet.newInstance(MusicLibraryArgs(minTrackDurationMs = 1_000L, videoDurationMs = 2_000L))
        sheet.show(host.childFragmentManager, SoundstripeBottomSheet.TAG)
        shadowOf(Looper.getMainLooper()).idle()
        // use closes what goOnline returns when the block ends, also when an assertion fails
        // inside it.
        goOnline(app).use {
            // Right after showing, the popular screen is the sheet's only child fragment.
            val popular = sheet.childFragmentManager.fragments.single() as SoundstripePopularFragment
            val popularList = popular.requireView().findViewById<RecyclerView>(R.id.featuredRecycler)!!
            waitFor { popularList.titles().size == 3 }
            assertEquals(listOf("Morning Light", "Night Drive", "Summer Rain"), popularList.titles())

            // A button takes one press per interval, counted from the device's start.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            popular.requireView().findViewById<View>(R.id.searchButton)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // The search screen is added after the popular one, so it is the last child fragment.
            val search = sheet.childFragmentManager.fragments.last() as SoundstripeSearchFragment
            search.requireView().findViewById<MusicLibrarySearchView>(R.id.searchView)!!.editText.setText("rain")
            val found = search.requireView().findViewById<RecyclerView>(R.id.searchRecycler)!!
            // Of the three popular titles, rain matches only Summer Rain.
            waitFor { found.titles() == listOf("Summer Rain") }
            controlShowing(search.requireView(), "Clear")

            // The host's media framework reads the song once it is downloaded into the draft.
            val download = File(GlobalContext.get().get<DraftManager>().getStorageProvider().audioDir, "3.mp3")
            // 2_500_000 µs makes the downloaded 3.mp3 a 2.5-second song, 500 ms longer than the
            // cut.
            ShadowMediaExtractor.addTrack(
                DataSource.toDataSource(download.path),
                MediaFormat.createAudioFormat("audio/mpeg", 44_100, 1).apply { setLong(MediaFormat.KEY_DURATION, 2_500_000L) },
                ByteArray(0)
            )
            // Tapping the row plays the song.
            found.row("Summer Rain").findViewById<View>(R.id.trackTapArea)!!.performClick()
            // Its accept downloads the song once the row is bound again as playing.
            waitFor { found.row("Summer Rain").findViewById<View>(R.id.trackProgress)!!.isShown }
            found.row("Summer Rain").findViewById<View>(R.id.trackAccept)!!.performClick()
            // Waits for TrackCutBottomSheet to have a view among the sheet's child fragments.
            waitFor { sheet.childFragmentManager.findFragmentByTag("TrackCutBottomSheet")?.view != null }
            // Another second of main-looper time passes before the wave is touched.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            val cut = sheet.childFragmentManager.findFragmentByTag("TrackCutBottomSheet")!!.requireView()
            // The wave dragged left, slowly, so the cut starts later in the song.
            val wave = cut.findViewById<View>(R.id.trackCutView)!!
            // Each pair is an event time in ms and a fraction of the wave's width: DOWN at 90%,
            // MOVEs to 80% and 70% by 200 ms, then held at 70% until 1_000 ms, so the release at
            // 1_100 ms comes with the pointer still.
            listOf(0L to 0.9f, 100L to 0.8f, 200L to 0.7f, 1_000L to 0.7f).forEachIndexed { i, (time, at) ->
                val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
                wave.dispatchTouchEvent(MotionEvent.obtain(0, time, action, wave.width * at, wave.height / 2f, 0))
            }
            wave.dispatchTouchEvent(MotionEvent.obtain(0, 1_100L, MotionEvent.ACTION_UP, wave.width * 0.7f, wave.height / 2f, 0))
            val cutting = ViewModelProvider(sheet.childFragmentManager.findFragmentByTag("TrackCutBottomSheet")!!)[TrackCutViewModel::class.java]
            // After the slow drag left, the cut's start is past 0.
            assertTrue(cutting.startPlaybackTimestamp > 0)
            // Then flung back to the song's start, and the fling stopped by a tap: the cut starts
            // where the wave stopped.
            listOf(0.2f, 0.5f, 0.8f).forEachIndexed { i, at ->
                val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
                // Three events 16 ms apart sweep right from 20% to 80%, and the UP at 90% after 48
                // ms ends the gesture while the pointer is still moving fast.
                wave.dispatchTouchEvent(MotionEvent.obtain(2_000L, 2_000L + i * 16L, action, wave.width * at, wave.height / 2f, 0))
            }
            wave.dispatchTouchEvent(MotionEvent.obtain(2_000L, 2_048L, MotionEvent.ACTION_UP, wave.width * 0.9f, wave.height / 2f, 0))
            // A separate 50 ms gesture at the middle of the wave.
            wave.dispatchTouchEvent(MotionEvent.obtain(3_000L, 3_000L, MotionEvent.ACTION_DOWN, wave.width * 0.5f, wave.height / 2f, 0))
            wave.dispatchTouchEvent(MotionEvent.obtain(3_000L, 3_050L, MotionEvent.ACTION_UP, wave.width * 0.5f, wave.height / 2f, 0))
            // Apply hands the cut song to the host.
            cut.findViewById<View>(R.id.trackCutApply)!!.performClick()
            waitFor { host.track != null }
        }
        val track = host.track!!
        assertEquals("Summer Rain", track.title)
        // The track's local URI points at a non-empty file.
        assertTrue(File(track.localUri.path!!).length() > 0)
        // The cut is as long as the video and starts where the wave stopped.
        assertEquals(0L, track.fromMs)
        // 2_000 ms is the videoDurationMs passed to the sheet, so a cut starting at 0 leaves the
        // last 500 ms of the 2_500 ms song out.
        assertEquals(2_000L, track.toMs - track.fromMs)
    }
}
