package com.fenriro.sdk.ve.flow.di

import koinscope.Scope

import com.fenriro.sdk.cameraui.domain.VideoTimeIntervalFormatter
import com.fenriro.sdk.core.data.DurationFormatter

import koinandroid.androidContext

import koinparameter.ParametersHolder

internal object VideoTimeIntervalFormatterDefinition :
    ((Scope, ParametersHolder) -> DurationFormatter) by {
    /**
     * Depends on the container's Android context, and callers see only the DurationFormatter type.
     */
    scope, params ->
    VideoTimeIntervalFormatter(scope.androidContext())
}
