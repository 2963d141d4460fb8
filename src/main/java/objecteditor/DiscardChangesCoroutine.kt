/*
 * Replays the view model's initial effects one by one to return the editor to them.
 */
package objecteditor

import com.fenriro.sdk.veui.domain.effects.ObjectEffect

internal class DiscardChangesCoroutine(private val viewModel: ObjectEffectEditorViewModel) {
    suspend fun invokeSuspend() {
        val initialEffects = viewModel.getInitialEffects()
        for (effect in initialEffects) {
            // Text effects are saved with saveTextEffect, and every other kind is applied with
            // applyEffect.
            if (effect is ObjectEffect.TextEffect) {
                viewModel.saveTextEffect(effect)
            } else {
                viewModel.applyEffect(effect)
            }
        }
    }
}
