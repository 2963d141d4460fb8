/*
 * Contract for whether object-effect editing pauses playback and for handling an editor action on
 * an effect type, an optional existing effect and the video ranges.
 */
package com.fenriro.sdk.veui.data

import androidx.fragment.app.Fragment
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import java.lang.ref.WeakReference
import kotlin.reflect.KClass

interface ObjectEffectEditorFeatureProvider {
    val requirePauseOnObjectEffectEditing: Boolean

    fun handleAction(
        from: WeakReference<Fragment>,
        effectType: KClass<out ObjectEffect>,
        effect: ObjectEffect?,
        videoRanges: VideoRangeList,
        requirePause: Boolean,
    )

}
