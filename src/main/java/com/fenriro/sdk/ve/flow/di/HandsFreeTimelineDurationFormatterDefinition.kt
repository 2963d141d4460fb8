/*
 * Koin definition that produces a HandsFreeTimelineDurationFormatter exposed as DurationFormatter.
 * It needs the Android context registered with Koin, so resolution fails if none was provided.
 */
package com.fenriro.sdk.ve.flow.di

import org.koin.core.scope.Scope

import com.fenriro.sdk.cameraui.domain.HandsFreeTimelineDurationFormatter
import com.fenriro.sdk.core.data.DurationFormatter

import org.koin.android.ext.koin.androidContext

import org.koin.core.parameter.ParametersHolder

internal object HandsFreeTimelineDurationFormatterDefinition :
    ((Scope, ParametersHolder) -> DurationFormatter) by {
    scope, params ->
    HandsFreeTimelineDurationFormatter(scope.androidContext())
}
