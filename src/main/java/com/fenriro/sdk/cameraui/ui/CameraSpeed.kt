/*
 * Maps each core Speed value to a camera speed option carrying the string resource for its label,
 * and turns a Speed back into its option.
 */
package com.fenriro.sdk.cameraui.ui

import androidx.annotation.StringRes
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.core.ui.Speed

enum class CameraSpeed(val speed: Speed, @StringRes val textRes: Int) {

    X05(Speed.X05, R.string.speed_0_5),
    X1(Speed.X1, R.string.speed_1),
    X2(Speed.X2, R.string.speed_2),
    X3(Speed.X3, R.string.speed_3);

    companion object {
        val DEFAULT = X1

        fun fromSpeed(speed: Speed): CameraSpeed {
            val cameraSpeed = values().firstOrNull { it.speed == speed }

            // A Speed that no entry holds yields DEFAULT (X1), so the result is never null.
            return cameraSpeed ?: DEFAULT
        }
    }
}
