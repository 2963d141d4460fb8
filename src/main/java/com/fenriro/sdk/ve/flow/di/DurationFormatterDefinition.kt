/*
 * Koin definition that calls the DurationFormatter constructor with no arguments. The scope and
 * parameters are unused.
 */
package com.fenriro.sdk.ve.flow.di

import org.koin.core.scope.Scope

import com.fenriro.sdk.core.data.DurationFormatter

import org.koin.core.parameter.ParametersHolder

internal object DurationFormatterDefinition : ((Scope, ParametersHolder) -> DurationFormatter) by {
    scope, params ->
    DurationFormatter()
}
