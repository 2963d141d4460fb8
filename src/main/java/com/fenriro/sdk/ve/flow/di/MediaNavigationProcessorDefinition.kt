/*
 * Koin definition that supplies an anonymous MediaNavigationProcessor. Its process method ignores
 * the activity and media list and returns true for any input.
 */
package com.fenriro.sdk.ve.flow.di

import org.koin.core.scope.Scope

import android.app.Activity
import android.net.Uri

import com.fenriro.sdk.core.domain.MediaNavigationProcessor

import org.koin.core.parameter.ParametersHolder

internal object MediaNavigationProcessorDefinition :
    ((Scope, ParametersHolder) -> MediaNavigationProcessor) by {
    scope, params ->
    object : MediaNavigationProcessor {
        override fun process(activity: Activity, mediaList: List<Uri>): Boolean {
            return true
        }
    }
}
