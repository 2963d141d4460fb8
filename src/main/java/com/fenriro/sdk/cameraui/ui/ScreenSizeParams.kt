package com.fenriro.sdk.cameraui.ui

import android.util.Size

/**
 * Where picture-in-picture layouts are drawn: the top inset in pixels and the render size.
 */
data class ScreenSizeParams(
    val topOffset: Int,
    val renderSize: Size
)
