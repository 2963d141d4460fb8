/*
 * Koin definition that returns a new CompactDurationFormatter typed as DurationFormatter and
 * ignores both the scope and parameters.
 */
package com.fenriro.sdk.ve.flow.di

import org.koin.core.scope.Scope

import com.fenriro.sdk.core.data.DurationFormatter

import formatters.CompactDurationFormatter

import org.koin.core.parameter.ParametersHolder

internal object CompactDurationFormatterDefinition :
    ((Scope, ParametersHolder) -> DurationFormatter) by {
    _, _ -> CompactDurationFormatter()
}
