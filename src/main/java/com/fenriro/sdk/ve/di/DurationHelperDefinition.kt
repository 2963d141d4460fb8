/*
 * Supplies a new DurationHelper from its no-argument constructor, needing nothing from the scope
 * or the parameters.
 */
package com.fenriro.sdk.ve.di

import com.fenriro.sdk.ve.ext.DurationHelper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DurationHelperDefinition : Function2<Scope, ParametersHolder, DurationHelper> {
    override fun invoke(scope: Scope, params: ParametersHolder) = DurationHelper()
}
