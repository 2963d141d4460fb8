/*
 * Koin definition that returns a NetworkExceptionProvider built on the spot as an anonymous
 * object. The object holds no state, and the scope and parameters go unused.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.arcloud.data.source.remote.NetworkExceptionProvider
import com.fenriro.sdk.core.exception.VideoEditorNetworkUnavailableException
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object NetworkExceptionProviderDefinition : Function2<Scope, ParametersHolder, NetworkExceptionProvider> {
    override fun invoke(scope: Scope, params: ParametersHolder): NetworkExceptionProvider {
        return object : NetworkExceptionProvider {
            /**
             * The return type is Nothing, so every call ends by throwing
             * VideoEditorNetworkUnavailableException and code after it never runs.
             */
            override fun throwException(): Nothing {
                throw VideoEditorNetworkUnavailableException()
            }
        }
    }
}
