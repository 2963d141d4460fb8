/*
 * Builds one caption text effect per caption through the view model, then adds them all and starts
 * caption playback in one step on the main dispatcher.
 */
package objecteditor

import com.fenriro.sdk.veui.captions.CaptionsData
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AddCaptionsEffectsCoroutine(
    private val captions: List<CaptionsData>,
    private val viewModel: ObjectEffectEditorViewModel
) {
    suspend fun invokeSuspend() {
        val effects = ArrayList<ObjectEffect.TextEffect>()
        for (caption in captions) {
            effects.add(viewModel.createCaptionEffectOf(caption))
        }

        // Only adding the effects and starting playback run on Dispatchers.Main.
        withContext(Dispatchers.Main) {
            ApplyTextEffectsCoroutine(effects, viewModel).invokeSuspend()
        }
    }
}
