/*
 * Binds ExternalDraftInterceptor to DefaultExternalDraftInterceptor, which is built with no
 * arguments and no scope lookups.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.DefaultExternalDraftInterceptor
import com.fenriro.sdk.ve.flow.ExternalDraftInterceptor
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ExternalDraftInterceptorDefinition : Lambda<ExternalDraftInterceptor>(2),
    Function2<Scope, ParametersHolder, ExternalDraftInterceptor> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ExternalDraftInterceptor {
        // Each invocation builds a fresh instance, so any state it keeps is not shared across
        // separate invocations.
        return DefaultExternalDraftInterceptor()
    }
}
