/*
 * Reads a required Parcelable from a Bundle and throws when it is missing.
 */
package com.fenriro.sdk.core.ui.ext

import android.os.Bundle
import android.os.Parcelable

fun <T : Parcelable> Bundle.parcelableOrException(key: String): T {
    return getParcelable<T>(key)
        ?: throw IllegalArgumentException("'parcelable' data must be set!")
}
