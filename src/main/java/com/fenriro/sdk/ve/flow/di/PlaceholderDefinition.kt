/*
 * Supplies TimelineEffects through TimelineEffectsProvider.create() and takes nothing from the
 * scope or the parameters.
 */
package com.fenriro.sdk.ve.flow.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import timeline.TimelineEffects
import timeline.TimelineEffectsProvider

internal object PlaceholderDefinition : (Scope, ParametersHolder) -> TimelineEffects {
    override operator fun invoke(
        scope: Scope,
        params: ParametersHolder,
    ): TimelineEffects {
        // The scope and parameters passed to invoke are not used.
        return TimelineEffectsProvider.create()
    }
}
