package objecteditor

import android.os.ParcelUuid
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.fenriro.sdk.core.ui.Event

// Selects the effect with the given id once, on the first value emitted by the observed data.
internal class EffectSelectObserver(
    private val data: LiveData<Any>,
    private val viewModel: ObjectEffectEditorViewModel,
    private val effectId: ParcelUuid
) : Observer<Any> {
    override fun onChanged(it: Any?) {
        // Removed first so the selection runs only once, even if data emits again.
        data.removeObserver(this)
        val event = it as Event<*>?
        
        val effect = viewModel.effects2.find { effect ->
            effect.uuid == effectId
        }
        
        if (effect != null) {
            viewModel.onEffectSelected(effect)
            // Jumps playback to the effect's start and keeps playing.
            viewModel.setVideoPosition(effect.startOnTimelineMs.toInt(), fromCurrentPositionClick = true, pause = false)
        }
    }
}
