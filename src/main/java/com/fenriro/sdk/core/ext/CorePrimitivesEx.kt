/*
 * Helpers that return the receiver unchanged, or map true to 1 and false or null to 0.
 */
package com.fenriro.sdk.core.ext

val <T> T.exhaustive: T
    get() = this

inline fun Boolean?.intValue(): Int = this?.let {
    if (it) 1 else 0
} ?: 0
