/*
 * Tests TrackContentFeatureProvider's round trip through the app's audio picker under Robolectric.
 * A Host fragment registers itself with the provider when it is created. pick() asks the provider
 * for content, passes the returned RequestUi intent to handleResult, checks which activity the
 * shadow recorded as started, then feeds it a result and returns the track the callback received.
 * The download test drives CustomAudioActivity itself against tracks served from a local base URL,
 * with internet reported available. It checks that the returned file matches the served bytes.
 */
package tracks

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.audio.AudioTrackRepository
import app.audio.AudiosFragment
import app.audio.AudiosViewModel
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.stubs.audiotracks.AudioTracksStandIn
import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.MovieMaker.R
import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.moviemaker.MyApplication
import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.moviemaker.activity.CustomAudioActivity
import java.io.File
import java.lang.ref.WeakReference
import java.net.URL
import java.util.UUID
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Job A9: the camera's or editor's music request opens the app's audio picker, and the track it
 * returns as EXTRA_RESULT_TRACK_DATA reaches the screen that asked.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrackContentFeatureProviderTest {

    /** A screen that asks for music, as the editor's music screen does when it is created. */
    class Host(private val provider: TrackContentFeatureProvider) : Fragment() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Registering in onCreate means the provider has its host as soon as commitNow
            // returns, before any test calls pick.
            provider.init(WeakReference(this))
        }
    }

    /**
     * These initialisers run for each test instance, so each test gets its own provider, activity
     * and attached Host.
     */
    private val provider = TrackContentFeatureProvider()
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val host = Host(provider).also {
        // commitNow runs Host's onCreate right away, so init has happened before the test body.
        activity.supportFragmentManager.beginTransaction().add(it, "host").commitNow()
    }

    private fun pick(resultCode: Int, data: Intent?): TrackData? {
        // The min entry of 3000 is expected to reach the picker's intent as a long extra.
        val request = provider.requestContent(activity, bundleOf("min" to 3000L))
        // The cast fails the test if the provider answers with anything but a UI request.
        val intent = (request as ContentFeatureProvider.Result.RequestUi).intent
        var received: TrackData? = null
        // The lambda stores what the provider delivers; received stays null if nothing is
        // delivered.
        provider.handleResult(WeakReference(host), intent) { received = it }

        // The shadow records the intent started for a result instead of launching it.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CustomAudioActivity::class.java.name, started.intent.component?.className)
        assertEquals(3000L, started.intent.getLongExtra("min", 0))
        // Returns the chosen code and data as if the picker had finished; the callers assert on
        // received straight after.
        shadowOf(activity).receiveResult(started.intent, resultCode, data)
        return received
    }

    @Test
    fun thePickedTrackReachesTheScreenThatAsked() {
        val picked = TrackData(UUID.randomUUID(), "Song", Uri.parse("file:///cache/song.mp3"))

        val received = pick(Activity.RESULT_OK, Intent().putExtra(CustomAudioActivity.EXTRA_RESULT_TRACK_DATA, picked))

        assertEquals(picked, received)
    }

    @Test
    fun aClosedPickerGivesNoTrack() {
        // A cancelled result with no data gives no track.
        assertNull(pick(Activity.RESULT_CANCELED, null))
    }

    /**
     * A built-in track is downloaded from its host (AudioTracksStandIn here) by the picker's
     * download button; its use button then returns the downloaded file as the picked track.
     */
    @Test
    fun aDownloadedBuiltInTrackIsReturned() {
        // The last path segment of the first built-in track's URL, so the server serves the file
        // under that same name.
        val name = AudioTrackRepository.getBuiltInTracks().first().url.substringAfterLast("/")
        val tracks = AudioTracksStandIn.start(name)
        val served = URL(tracks.baseUrl + name).readBytes()
        // Points the picker's downloads at the local server through a system property, which
        // finally clears.
        System.setProperty(AudiosViewModel.TRACKS_URL_PROPERTY, tracks.baseUrl)
        // The test application is a plain Application, so MyApplication.context is set by hand.
        MyApplication.context = activity.application
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)!!
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Gives the active network the internet capability, so the picker sees a connection.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
        // The picker turns with the device first: its sheet comes back, once, and still returns the track.
        val picker = Robolectric.buildActivity(CustomAudioActivity::class.java).setup().recreate().get()
        // Where the picker should save the download: its cache directory, under the served name.
        val file = File(picker.cacheDir, name)
        try {
            val fragment = { picker.supportFragmentManager.findFragmentByTag("AudiosFragment") }
            // Finds a button in the list's first row after idling the main looper; null while the
            // fragment, list or row is missing.
            val row = { button: Int ->
                shadowOf(Looper.getMainLooper()).idle()
                fragment()?.view?.findViewById<RecyclerView>(R.id.rvAudios)
                    ?.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(button)
            }
            idleUntil { row(R.id.tvDownload)?.isShown == true }
            // After recreate there must be exactly one AudiosFragment, not a second one added over
            // the first.
            assertEquals(1, picker.supportFragmentManager.fragments.count { it is AudiosFragment })
            row(R.id.tvDownload)!!.performClick()
            // Gets the fragment-scoped view model the picker uses, to follow the download.
            val downloads = ViewModelProvider(fragment()!!)[AudiosViewModel::class.java]
            // A downloadIndex of -1 is taken here as the end of the download.
            idleUntil { downloads.downloadIndex.value == -1 }
            assertEquals(true, row(R.id.tvUse)?.isShown)
            row(R.id.tvUse)!!.performClick()
            // Pressing use should finish the picker with the track as its result.
            idleUntil { picker.isFinishing }
        } finally {
            // Closing the server and clearing the property in finally leaves later tests
            // unaffected even when an assert fails.
            tracks.close()
            System.clearProperty(AudiosViewModel.TRACKS_URL_PROPERTY)
        }

        // Reads the track from the result intent the finished picker set.
        val result = shadowOf(picker).resultIntent.getParcelableExtra<TrackData>(CustomAudioActivity.EXTRA_RESULT_TRACK_DATA)!!
        assertEquals(Uri.fromFile(file), result.localUri)
        // The saved file must match the bytes fetched from the server before the download.
        assertArrayEquals(served, file.readBytes())
    }

    /**
     * Polls every 10 ms for up to 5 s without idling the looper itself and without failing on
     * timeout, so the asserts after each call catch a timeout.
     */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < deadline) Thread.sleep(10)
    }
}
