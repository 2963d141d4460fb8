package com.fenriro.sdk.core.ext

import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ArrayRes
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.annotation.FontRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import java.io.FileNotFoundException

private const val TAG = "CoreContextExt"

/**
 * Opens [uri] for reading. Null when it cannot be opened (no such file, no permission, a provider
 * that is gone); the caller closes the descriptor, e.g. with use.
 */
fun Context.obtainReadFileDescriptor(uri: Uri): ParcelFileDescriptor? = try {
    contentResolver.openFileDescriptor(uri, "r")
} catch (e: FileNotFoundException) {
    Log.w(TAG, "Cannot open $uri", e)
    null
} catch (e: SecurityException) {
    Log.w(TAG, "No permission to read $uri", e)
    null
} catch (e: IllegalArgumentException) {
    Log.w(TAG, "Unsupported uri $uri", e)
    null
}

/**
 * Uri of a resource of this app, like android.resource://package/drawable/name, which image
 * loaders and players accept like any other uri.
 */
fun Context.buildResourceUri(@DrawableRes resId: Int): Uri = with(resources) {
    Uri.Builder()
        .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
        .authority(getResourcePackageName(resId))
        .appendPath(getResourceTypeName(resId))
        .appendPath(getResourceEntryName(resId))
        .build()
}

/**
 * Same as the extension form, for call sites that pass the context as an argument.
 */
@JvmName("buildResourceUriOf")
fun buildResourceUri(context: Context, @DrawableRes resId: Int): Uri = context.buildResourceUri(resId)

/**
 * The resource id a theme attribute points to, e.g. the icon of an alert set by the theme; 0 when
 * the theme does not set it.
 */
fun Context.getResIdFromThemeAttribute(@AttrRes attr: Int): Int {
    val typedValue = TypedValue()
    return if (theme.resolveAttribute(attr, typedValue, true)) typedValue.resourceId else 0
}

@JvmName("getResIdFromThemeAttributeOf")
fun getResIdFromThemeAttribute(context: Context, @AttrRes attr: Int): Int =
    context.getResIdFromThemeAttribute(attr)

/**
 * Hides the soft keyboard that [view] (or another view of its window) shows.
 */
fun Context.hideKeyboard(view: View) {
    val inputMethodManager = ContextCompat.getSystemService(this, InputMethodManager::class.java)
    inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
}

@JvmName("hideKeyboardOf")
fun hideKeyboard(context: Context, view: View) = context.hideKeyboard(view)

/**
 * Number of grid columns set by the theme attribute [attr]. A theme that does not set it gets
 * [DEFAULT_COLUMNS_NUMBER], since a grid needs at least one column.
 */
fun Context.getColumnsNumber(@AttrRes attr: Int): Int {
    val typedValue = TypedValue()
    val resolved = theme.resolveAttribute(attr, typedValue, true)
    return if (resolved && typedValue.type >= TypedValue.TYPE_FIRST_INT && typedValue.type <= TypedValue.TYPE_LAST_INT) {
        typedValue.data.coerceAtLeast(1)
    } else {
        DEFAULT_COLUMNS_NUMBER
    }
}

private const val DEFAULT_COLUMNS_NUMBER = 3

/**
 * The drawable, or null when the id is 0 or names no drawable.
 */
fun Context.getDrawableOrNull(@DrawableRes resId: Int): Drawable? {
    if (resId == 0) {
        return null
    }
    return try {
        ContextCompat.getDrawable(this, resId)
    } catch (e: Resources.NotFoundException) {
        Log.w(TAG, "Cannot get drawable $resId", e)
        null
    }
}

/**
 * The fonts listed by the typed array [fontsArrayResId]: each entry's resource name, its typeface
 * and its resource id. Entries that are not fonts or fail to load are left out.
 */
fun extractFonts(context: Context, @ArrayRes fontsArrayResId: Int): List<Triple<String, Typeface, Int>> {
    val fonts = context.resources.obtainTypedArray(fontsArrayResId)
    return try {
        (0 until fonts.length()).mapNotNull { index ->
            @FontRes val fontResId = fonts.getResourceId(index, 0)
            if (fontResId == 0) {
                return@mapNotNull null
            }
            val typeface = try {
                ResourcesCompat.getFont(context, fontResId)
            } catch (e: Resources.NotFoundException) {
                Log.w(TAG, "Cannot load font $fontResId", e)
                null
            } ?: return@mapNotNull null
            Triple(context.resources.getResourceEntryName(fontResId), typeface, fontResId)
        }
    } finally {
        fonts.recycle()
    }
}

/**
 * Media (music) volume of the device between 0 (muted) and 1 (maximum).
 */
val Context.systemVolumeLevel: Float
    get() {
        val audioManager = ContextCompat.getSystemService(this, AudioManager::class.java) ?: return 1F
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        if (maxVolume <= 0) {
            return 1F
        }
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / maxVolume
    }
