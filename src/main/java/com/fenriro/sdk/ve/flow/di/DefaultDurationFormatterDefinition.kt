package com.fenriro.sdk.ve.flow.di

import koinscope.Scope

import com.fenriro.sdk.core.data.DurationFormatter

import formatters.DefaultDurationFormatter

import koinparameter.ParametersHolder

internal object DefaultDurationFormatterDefinition :
    ((Scope, ParametersHolder) -> DurationFormatter) by {
    /**
     * Ignores scope and parameters, so nothing must be registered to build it.
     */
    _, _ -> DefaultDurationFormatter()
}
