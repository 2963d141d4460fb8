package com.fenriro.sdk.veui.domain

import android.graphics.Color
import kotlin.math.abs

/**
 * The colour follows from the text of the key, so the same effect always gets the same colour: the
 * hash of the key picks the hue of a bright, saturated colour.
 */
class StringColorGenerator : ColorGenerator {

    override fun generateColor(key: String): Int {
        val hue = abs(key.hashCode() % HUE_RANGE).toFloat()
        return Color.HSVToColor(floatArrayOf(hue, SATURATION, VALUE))
    }

    private companion object {
        const val HUE_RANGE = 360
        const val SATURATION = 0.6f
        const val VALUE = 0.9f
    }
}
