/*
 * Maps angles to the four right-angle rotations and steps through them in 90-degree increments.
 */
package com.fenriro.sdk.core

import androidx.annotation.Keep

@Keep
enum class Rotation(val angle: Int) {

    ROTATION_0(0), ROTATION_90(90), ROTATION_180(180), ROTATION_270(270);

    companion object {
        /**
         * Any other angle, such as -90 or 360, falls back to ROTATION_0.
         */
        fun fromAngle(angle: Int): Rotation {
            return when (angle) {
                90 -> ROTATION_90
                180 -> ROTATION_180
                270 -> ROTATION_270
                else -> ROTATION_0
            }
        }
    }

    /**
     * Wraps around, so ROTATION_270 becomes ROTATION_0.
     */
    fun rotate() = when (this) {
        ROTATION_0 -> ROTATION_90
        ROTATION_90 -> ROTATION_180
        ROTATION_180 -> ROTATION_270
        ROTATION_270 -> ROTATION_0
    }

}
