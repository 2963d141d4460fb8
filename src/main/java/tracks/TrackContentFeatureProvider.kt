package tracks

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.moviemaker.activity.CustomAudioActivity
import java.lang.ref.WeakReference

/**
 * The app's music source for the camera and the editor: the request opens the app's audio picker
 * (CustomAudioActivity), whose result carries the picked track.
 */
class TrackContentFeatureProvider : ContentFeatureProvider<TrackData, Fragment> {

    override fun requestContent(context: Context, input: Bundle): ContentFeatureProvider.Result<TrackData> =
        ContentFeatureProvider.Result.RequestUi(CustomAudioActivity.createIntent(context, input))

    override fun handleResult(hostFragment: WeakReference<Fragment>, intent: Intent, block: (TrackData) -> Unit) {
        @Suppress("DEPRECATION")
        intent.getParcelableExtra<TrackData>(CustomAudioActivity.EXTRA_RESULT_TRACK_DATA)?.let(block)
    }
}
