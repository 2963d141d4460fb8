/*
 * Supplies a constant default slide duration of 500, regardless of scope or parameters.
 */
package com.fenriro.sdk.veui.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DefaultSlideDurationFactory : (Scope, ParametersHolder) -> Long {
    override fun invoke(scope: Scope, params: ParametersHolder): Long = 500
}
