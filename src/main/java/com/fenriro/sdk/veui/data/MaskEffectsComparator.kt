/*
 * Orders video effect providers alphabetically by the simple name of each one's runtime class; two
 * providers of the same class compare as equal.
 */
package com.fenriro.sdk.veui.data

import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.effects.ve.VideoEffectProvider

internal class MaskEffectsComparator : Comparator<VideoEffectProvider<EffectDrawable>> {
    override fun compare(
        effectProvider1: VideoEffectProvider<EffectDrawable>,
        effectProvider2: VideoEffectProvider<EffectDrawable>
    ): Int {
        val providerClassName1 = effectProvider1::class.java.simpleName
        val providerClassName2 = effectProvider2::class.java.simpleName
        return providerClassName1.compareTo(providerClassName2)
    }
}
