/*
 * Toggles a view's enabled state and dims it to half opacity when disabled.
 */
package com.fenriro.sdk.cameraui.ext

import android.view.View

fun View.setEnabledAlfa(value: Boolean) {
    isEnabled = value
    alpha = if (value) ALPHA_VIEW_ENABLED else ALPHA_VIEW_DISABLED
}

private const val ALPHA_VIEW_ENABLED = 1.0f
private const val ALPHA_VIEW_DISABLED = 0.5f
