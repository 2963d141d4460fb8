package com.fenriro.sdk.core.data

/**
 * Gives the names of effects in the order they are shown; names not listed follow.
 */
interface OrderProvider {
    fun provide(): List<String>
}
