/*
 * Builds an AdvancedAudioVolumeParamsProvider for Koin by resolving its Context and
 * EffectsRepository from the invoking scope.
 */
package com.fenriro.sdk.veui.di

import android.content.Context
import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider
import com.fenriro.sdk.veui.domain.EffectsRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AdvancedAudioVolumeParamsProviderDefinition :
        Function2<Scope, ParametersHolder, AdvancedAudioVolumeParamsProvider> {
    override fun invoke(scope: Scope, params: ParametersHolder): AdvancedAudioVolumeParamsProvider {
        // Both lookups run on every invocation, so a missing binding fails here.
        return AdvancedAudioVolumeParamsProvider(
            scope.get<Context>(),
            scope.get<EffectsRepository>()
        )
    }
}
