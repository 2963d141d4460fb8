/*
 * Koin definition that answers an OrderProvider request with a new EmptyOrderProvider on every
 * call, whatever the scope or parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.OrderProvider
import com.fenriro.sdk.ve.flow.provider.EmptyOrderProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EmptyOrderProviderDefinitionA : Function2<Scope, ParametersHolder, OrderProvider> {
    override fun invoke(scope: Scope, params: ParametersHolder): OrderProvider {
        return EmptyOrderProvider()
    }
}
