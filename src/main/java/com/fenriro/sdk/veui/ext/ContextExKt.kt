/*
 * Context and Activity helpers for theme attributes, system services, storage capability and
 * opening the app's settings page.
 */
package com.fenriro.sdk.veui.ext

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.TypedValue
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat

/**
 * An attribute that does not resolve leaves data at 0, so it reads as false.
 */
internal fun Context.getBooleanFromAttr(@AttrRes idRes: Int): Boolean =
    TypedValue().also { theme.resolveAttribute(idRes, it, true) }.data != 0

internal val Context.inputMethodManager: InputMethodManager
    get() = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

/**
 * This is true only from Android 10 on, for a non-null context that holds ACCESS_MEDIA_LOCATION,
 * and a null context gives false.
 */
internal val Context?.supportsScopedStorage: Boolean get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && this != null && (ContextCompat.checkSelfPermission(this,
    Manifest.permission.ACCESS_MEDIA_LOCATION)
                == PackageManager.PERMISSION_GRANTED)

internal val Context.windowManager: WindowManager
    get() {
        return getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

internal fun Activity.startApplicationSettings() {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    // The package URI makes settings open this app's own details page.
    intent.data = Uri.fromParts("package", packageName, null)
    startActivity(intent)
}
