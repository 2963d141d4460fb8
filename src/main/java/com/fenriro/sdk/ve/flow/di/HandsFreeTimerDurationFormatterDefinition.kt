package com.fenriro.sdk.ve.flow.di

import koinscope.Scope

import com.fenriro.sdk.cameraui.domain.HandsFreeTimerDurationFormatter
import com.fenriro.sdk.core.data.DurationFormatter

import koinandroid.androidContext

import koinparameter.ParametersHolder

internal object HandsFreeTimerDurationFormatterDefinition :
    ((Scope, ParametersHolder) -> DurationFormatter) by {
    /**
     * Depends on the container's Android context, and callers see only the DurationFormatter type.
     */
    scope, params ->
    HandsFreeTimerDurationFormatter(scope.androidContext())
}
