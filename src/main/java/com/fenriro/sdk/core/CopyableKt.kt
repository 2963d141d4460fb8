@file:JvmName("CopyableKt")

package com.fenriro.sdk.core

/**
 * Creates a new instance by delegating to [Copyable.createCopy].
 */
fun <T, C : Copyable<out T>> C.copy(): T = this.createCopy()
