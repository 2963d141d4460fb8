package com.fenriro.sdk.core.ui.ext

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import androidx.core.view.WindowCompat

/**
 * Lets the activity draw behind the status and navigation bars, which become transparent. The
 * views then take the system window insets themselves (see addSystemWindowMargins).
 */
fun Activity.makeSystemWindowsTransparent() {
    WindowCompat.setDecorFitsSystemWindows(window, false)
    window.statusBarColor = Color.TRANSPARENT
    window.navigationBarColor = Color.TRANSPARENT
}

/**
 * Prepares the window of an alert dialog: no title bar and a transparent background, so only the
 * dialog layout's own background shows. Must run before the dialog gets its content.
 */
fun Window.setupAlertDialogWindow() {
    setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    requestFeature(Window.FEATURE_NO_TITLE)
}
