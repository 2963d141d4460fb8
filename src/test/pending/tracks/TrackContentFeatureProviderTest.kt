package tracks

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.moviemaker.activity.CustomAudioActivity
import java.lang.ref.WeakReference
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job A9: the camera's or editor's music request opens the app's audio picker and gets its pick back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrackContentFeatureProviderTest {

    @Test
    fun requestOpensThePickerAndItsResultIsTheTrack() {
        val provider = TrackContentFeatureProvider()
        val request = provider.requestContent(ApplicationProvider.getApplicationContext(), bundleOf("min" to 3000L))
        val intent = (request as ContentFeatureProvider.Result.RequestUi).intent
        assertEquals(CustomAudioActivity::class.java.name, intent.component?.className)
        assertEquals(3000L, intent.getLongExtra("min", 0))

        val picked = TrackData(UUID.randomUUID(), "Song", Uri.parse("file:///cache/song.mp3"))
        var received: TrackData? = null
        provider.handleResult(
            WeakReference<Fragment>(null),
            Intent().putExtra(CustomAudioActivity.EXTRA_RESULT_TRACK_DATA, picked)
        ) { received = it }
        assertEquals(picked, received)
    }
}
