package com.fenriro.sdk.core

/**
 * An object that can create a copy of itself as [T].
 */
interface Copyable<T> {
    fun createCopy(): T
}
