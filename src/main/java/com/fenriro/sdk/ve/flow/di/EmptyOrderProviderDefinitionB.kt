package com.fenriro.sdk.ve.flow.di

import ah.a_2
import com.fenriro.sdk.core.data.OrderProvider
import com.fenriro.sdk.ve.flow.provider.EmptyOrderProvider
import kc.p_2

/**
 * Returns a new EmptyOrderProvider on each call; scope and params are unused.
 */
internal object EmptyOrderProviderDefinitionB : p_2<a_2, xg.a_2, OrderProvider> {
    override fun invoke(scope: a_2, params: xg.a_2): OrderProvider {
        return EmptyOrderProvider()
    }
}
