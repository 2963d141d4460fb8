package com.fenriro.sdk.core.data

/**
 * Gives the names of the effects that are enabled.
 */
interface EnabledEffectsProvider {
    fun provide(): List<String>
}
