package com.fenriro.sdk.ve.flow.di

import koinscope.Scope

import com.fenriro.sdk.core.data.DurationFormatter

import koinparameter.ParametersHolder

internal object DurationFormatterDefinition : ((Scope, ParametersHolder) -> DurationFormatter) by {
    /**
     * A plain base formatter with no dependencies; scope and parameters go unused.
     */
    scope, params ->
    DurationFormatter()
}
