/*
 * Koin definition that binds TimelineViewProvider to a new MusicTimelineViewProvider, with no
 * lookups in the scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.veui.domain.TimelineViewProvider
import editor.music.MusicTimelineViewProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * EffectTimelineViewProviderDefinition returns the same type, so registration must keep the two
 * apart.
 */
internal object MusicTimelineViewProviderDefinition : Function2<Scope, ParametersHolder, TimelineViewProvider> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): TimelineViewProvider {
        return MusicTimelineViewProvider()
    }
}
