/*
 * Callback that applies a list of effects to its owner and then finishes the owner's effects,
 * always in that order.
 */
package objecteditor

import com.fenriro.sdk.veui.domain.effects.ObjectEffect

internal class ApplyEffectsLambda(private val owner: ObjectEffectEditorViewModel.EffectsApplier) : (List<ObjectEffect>) -> Unit {
    override fun invoke(it: List<ObjectEffect>) {
        owner.applyEffects(it)
        owner.finishEffects()
    }
}
