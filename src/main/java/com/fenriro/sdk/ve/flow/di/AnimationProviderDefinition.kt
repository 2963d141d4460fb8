/*
 * Supplies Koin with an AnimationProvider by building a new TimerAnimationProvider on each call,
 * taking no dependencies from the scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.AnimationProvider
import editor.music.TimerAnimationProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AnimationProviderDefinition : Function2<Scope, ParametersHolder, AnimationProvider> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): AnimationProvider {
        return TimerAnimationProvider()
    }
}
