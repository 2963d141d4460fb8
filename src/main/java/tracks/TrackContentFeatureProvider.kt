package tracks

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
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

    private var pickerLauncher: ActivityResultLauncher<Intent>? = null
    private var onTrackPicked: ((TrackData) -> Unit)? = null

    // The picker's result comes back through the host, which can only register for it while it
    // is being created. The latest host created is the one that opens the picker.
    override fun init(hostFragment: WeakReference<Fragment>) {
        val host = hostFragment.get() ?: return
        pickerLauncher = host.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                @Suppress("DEPRECATION")
                result.data?.getParcelableExtra<TrackData>(CustomAudioActivity.EXTRA_RESULT_TRACK_DATA)
                    ?.let { onTrackPicked?.invoke(it) }
            }
        }
    }

    override fun requestContent(context: Context, input: Bundle): ContentFeatureProvider.Result<TrackData> =
        ContentFeatureProvider.Result.RequestUi(CustomAudioActivity.createIntent(context, input))

    // Opens the picker; the track picked there goes to block. A cancelled picker gives nothing.
    override fun handleResult(hostFragment: WeakReference<Fragment>, intent: Intent, block: (TrackData) -> Unit) {
        onTrackPicked = block
        pickerLauncher?.launch(intent)
    }
}
