package com.fenriro.sdk.cameraui.data

import android.graphics.PointF
import android.util.Size

/**
 * Moves [point], given in pixels of [sourceSize] (the screen), to the same relative place in
 * [targetSize] (the drawing). E.g. (0, 100) on a 1080x1920 screen is (0, 66.7) on 720x1280.
 */
internal fun scaleInSize(sourceSize: Size, point: PointF, targetSize: Size): PointF =
    PointF(
        point.x * targetSize.width / sourceSize.width,
        point.y * targetSize.height / sourceSize.height
    )
