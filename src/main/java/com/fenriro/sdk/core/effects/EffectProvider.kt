package com.fenriro.sdk.core.effects

/**
 * Creates a new instance of an effect each time it is asked.
 */
fun interface EffectProvider<out T> {
    fun provide(): T
}
