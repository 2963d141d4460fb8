/*
 * Builds an Equalizer around the FFmpeg instance resolved from the same scope, so FFmpeg must be
 * declared before this is resolved.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.ve.processing.Equalizer
import com.fenriro.sdk.ve.processing.FFmpeg
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EqualizerFactory : (Scope, ParametersHolder) -> Equalizer {
    override fun invoke(scope: Scope, params: ParametersHolder): Equalizer = Equalizer(scope.get<FFmpeg>())
}
