/*
 * Provides a comparator over video effect providers of EffectDrawable by creating a new
 * MaskEffectsComparator, which can be used to sort such providers; the scope and parameters are
 * ignored.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.effects.ve.VideoEffectProvider
import com.fenriro.sdk.veui.data.MaskEffectsComparator
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import java.util.Comparator

internal object MaskEffectsComparatorFactory : (Scope, ParametersHolder) -> Comparator<VideoEffectProvider<EffectDrawable>> {
    override fun invoke(scope: Scope, params: ParametersHolder): Comparator<VideoEffectProvider<EffectDrawable>> = MaskEffectsComparator()
}
