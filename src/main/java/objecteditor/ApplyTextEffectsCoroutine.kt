/*
 * Adds each given text effect to the view model, then rewinds to position zero, sets the default
 * playable segment and starts caption playback.
 */
package objecteditor

import captions.defaultSegment
import com.fenriro.sdk.veui.domain.effects.ObjectEffect

internal class ApplyTextEffectsCoroutine(
    private val effects: List<ObjectEffect.TextEffect>,
    private val viewModel: ObjectEffectEditorViewModel
) {
    suspend fun invokeSuspend() {
        for (effect in effects) {
            viewModel.addEffectStatic(effect)
        }
        viewModel.seekToPosition(0)
        viewModel.applyPlayableSegment(defaultSegment)
        viewModel.playCaptions(true)
    }
}
