package com.fenriro.sdk.veui.domain

import android.util.Size
import com.fenriro.sdk.veui.domain.effects.ObjectEffect

/**
 * Where an object effect sits on the video, in video pixels: the top-left corner ([x], [y]) and
 * the size of its unscaled box, then [scale] and [rotation] (degrees, clockwise) about the box's
 * centre.
 */
data class ObjectEffectCoordinatesParams(
    val x: Float,
    val y: Float,
    val width: Float,
    val height: Float,
    val scale: Float,
    val rotation: Float
) {

    companion object {
        /**
         * The coordinates of [effect] after another effect moved from [originCoordinates] to
         * [newCoordinates], so that captions shown one after another stay in one place: the
         * effect's centre moves as that effect's centre did, and it takes its scale and rotation.
         * Its own size stays.
         */
        fun recalculateEffectCoordinates(
            effect: ObjectEffect,
            originCoordinates: ObjectEffectCoordinatesParams,
            newCoordinates: ObjectEffectCoordinatesParams
        ): ObjectEffectCoordinatesParams {
            val coordinates = effect.coordinatesParams
            val shiftX = newCoordinates.centerX - originCoordinates.centerX
            val shiftY = newCoordinates.centerY - originCoordinates.centerY
            return coordinates.copy(
                x = coordinates.x + shiftX,
                y = coordinates.y + shiftY,
                scale = newCoordinates.scale,
                rotation = newCoordinates.rotation
            )
        }

        private val ObjectEffectCoordinatesParams.centerX: Float
            get() = x + width / 2f

        private val ObjectEffectCoordinatesParams.centerY: Float
            get() = y + height / 2f
    }
}

/**
 * Coordinates of an unrotated [width] x [height] effect in the middle of a video of [videoSize],
 * e.g. 200 x 100 in 1080 x 1920 gives x = 440, y = 910.
 */
fun getCenterEffectCoordinatesParams(
    width: Int,
    height: Int,
    videoSize: Size,
    scale: Float = 1f
): ObjectEffectCoordinatesParams = ObjectEffectCoordinatesParams(
    x = (videoSize.width - width) / 2f,
    y = (videoSize.height - height) / 2f,
    width = width.toFloat(),
    height = height.toFloat(),
    scale = scale,
    rotation = 0f
)
