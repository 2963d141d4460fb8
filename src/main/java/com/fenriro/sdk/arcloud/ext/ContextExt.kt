/*
 * Extensions on Context that look up a drawable id by name and turn a resource id into an
 * android.resource Uri.
 */
package com.fenriro.sdk.arcloud.ext

import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.util.Log
import androidx.annotation.AnyRes

fun Context.getDrawableResourceByName(name: String): Int? = try {
    // getIdentifier returns 0 when nothing matches, so takeIf turns that into null, just as the
    // caught NotFoundException does.
    resources.getIdentifier(name, "drawable", packageName)
        .takeIf { it != 0 }
} catch (e: Resources.NotFoundException) {
    Log.w("Context", "Cannot get drawable resource id by name = $name")
    null
}

fun Context.getUriToResource(@AnyRes resId: Int): Uri {
    return Uri.parse(
        ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                resources.getResourcePackageName(resId) + '/' +
                resources.getResourceTypeName(resId) + '/' +
                resources.getResourceEntryName(resId)
    )
}
