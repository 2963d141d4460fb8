/*
 * Koin definition that binds TimelineViewProvider to a new EffectTimelineViewProvider, with no
 * lookups in the scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.veui.domain.TimelineViewProvider
import objecteditor2.EffectTimelineViewProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * MusicTimelineViewProviderDefinition yields the same type, so the two must be told apart when
 * they are registered.
 */
internal object EffectTimelineViewProviderDefinition :
    Function2<Scope, ParametersHolder, TimelineViewProvider> {

    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): TimelineViewProvider {
        return EffectTimelineViewProvider()
    }
}
