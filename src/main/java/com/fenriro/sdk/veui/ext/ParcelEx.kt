/*
 * Reads a Parcelable from a Parcel and throws IllegalArgumentException with a message when the
 * read yields null.
 */
package com.fenriro.sdk.veui.ext

import android.os.Parcel
import android.os.Parcelable

fun <T: Parcelable> Parcel.readParcelableOrException(classLoader: ClassLoader?): T =
    requireNotNull(readParcelable(classLoader)) {
        "Parcelable for given class loader is not exist"
    }
