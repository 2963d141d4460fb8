/*
 * Koin definition that creates an EditorMediaContentObserver exposed as MediaContentObserver. Its
 * context and listener are resolved from the scope, so definitions for both must exist.
 */
package com.fenriro.sdk.ve.flow.di

import org.koin.core.scope.Scope

import com.fenriro.sdk.ve.flow.mediacontent.EditorMediaContentObserver
import com.fenriro.sdk.ve.flow.mediacontent.MediaContentObserver

import org.koin.core.parameter.ParametersHolder

internal object MediaContentObserverDefinition :
    ((Scope, ParametersHolder) -> MediaContentObserver) by {
    scope, params ->
    EditorMediaContentObserver(
        context = scope.get(),
        listener = scope.get()
    )
}
