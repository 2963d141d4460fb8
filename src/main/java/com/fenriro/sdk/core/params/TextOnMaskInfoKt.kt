@file:JvmName("TextOnMaskInfoKt")

package com.fenriro.sdk.core.params

import android.graphics.Color
import org.json.JSONObject

/**
 * Alpha is dropped; each channel maps 0..255 to 0.0..1.0, e.g. 128 gives about 0.502.
 */
fun TextOnMaskInfo.getRgbArray(): FloatArray {
    val red = Color.red(color) / 255.0f
    val green = Color.green(color) / 255.0f
    val blue = Color.blue(color) / 255.0f
    return floatArrayOf(red, green, blue)
}

/**
 * Builds the JSON message with area, text and RGBA color components (0.0 to 1.0, alpha always 1.0).
 */
fun TextOnMaskInfo.getEffectPlayerMessage(): String = JSONObject().apply {

    val rBGArray = getRgbArray()
    put("area", area)
    put("text", text)
    put("R", rBGArray[0])
    put("G", rBGArray[1])
    put("B", rBGArray[2])
    // Fixed opaque alpha.
    put("A", 1.0)

}.toString()
