package com.fenriro.sdk.ve.flow.di

import ah.a_2
import com.fenriro.sdk.arcloud.data.source.remote.NetworkExceptionProvider
import com.fenriro.sdk.core.exception.VideoEditorNetworkUnavailableException
import kc.p_2

/**
 * Scope and params are never read; each call returns a new provider.
 */
internal object NetworkExceptionProviderDefinition : p_2<a_2, xg.a_2, NetworkExceptionProvider> {
    override fun invoke(scope: a_2, params: xg.a_2): NetworkExceptionProvider {
        return object : NetworkExceptionProvider {
            /**
             * Never returns normally: every call throws VideoEditorNetworkUnavailableException.
             */
            override fun throwException(): Nothing {
                throw VideoEditorNetworkUnavailableException()
            }
        }
    }
}
