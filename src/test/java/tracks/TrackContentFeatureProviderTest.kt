package tracks

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.moviemaker.activity.CustomAudioActivity
import java.lang.ref.WeakReference
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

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
            provider.init(WeakReference(this))
        }
    }

    private val provider = TrackContentFeatureProvider()
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val host = Host(provider).also {
        activity.supportFragmentManager.beginTransaction().add(it, "host").commitNow()
    }

    private fun pick(resultCode: Int, data: Intent?): TrackData? {
        val request = provider.requestContent(activity, bundleOf("min" to 3000L))
        val intent = (request as ContentFeatureProvider.Result.RequestUi).intent
        var received: TrackData? = null
        provider.handleResult(WeakReference(host), intent) { received = it }

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CustomAudioActivity::class.java.name, started.intent.component?.className)
        assertEquals(3000L, started.intent.getLongExtra("min", 0))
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
        assertNull(pick(Activity.RESULT_CANCELED, null))
    }
}
