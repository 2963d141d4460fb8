/*
 * Default provider: object-effect editing needs no pause, and actions go to the host activity if
 * it implements the editor action handler.
 */
package com.fenriro.sdk.veui.data

import androidx.fragment.app.Fragment
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.OnObjectEffectEditorActionHandler
import java.lang.ref.WeakReference
import kotlin.reflect.KClass

class ObjectEffectEditorDefaultFeature : ObjectEffectEditorFeatureProvider {
    override val requirePauseOnObjectEffectEditing: Boolean = false


    override fun handleAction(
        from: WeakReference<Fragment>,
        effectType: KClass<out ObjectEffect>,
        effect: ObjectEffect?,
        videoRanges: VideoRangeList,
        requirePause: Boolean
    ) {
        // Sticker effects are dropped here, and videoRanges and requirePause are ignored; a
        // cleared fragment reference or an activity without the handler makes the call a no-op.
        if (effect is ObjectEffect.StickerEffect) return
        (from.get()?.requireActivity() as? OnObjectEffectEditorActionHandler)
            ?.handleAddObjectEffect(effectType, effect)
    }
}
