package com.fenriro.sdk.ve.flow.provider

import com.fenriro.sdk.core.data.OrderProvider

/**
 * Provider of an empty order of effects
 */

class EmptyOrderProvider : OrderProvider {
    /**
     * Returns an empty list on every call, so no effect names are given.
     */
    override fun provide(): List<String> = emptyList()
}
