/*
 * Builds a MusicEffectsSource from the equalizer effects that VideoEffectsHelper reports as
 * available for the Android context.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import editor.music.create
import editor.music.MusicEffectsSource
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MusicEffectsSourceDefinition : (Scope, ParametersHolder) -> MusicEffectsSource {
    override fun invoke(scope: Scope, params: ParametersHolder): MusicEffectsSource {
        // androidContext() requires Koin to have been started with an Android context, and the
        // lookup fails otherwise.
        return create(
            VideoEffectsHelper.takeAvailableEqualizerEffects(scope.androidContext())
        )
    }
}
