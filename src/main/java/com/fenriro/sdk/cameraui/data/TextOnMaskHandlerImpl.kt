package com.fenriro.sdk.cameraui.data

import androidx.annotation.ColorInt
import com.fenriro.sdk.core.data.TextOnMaskHandler

/**
 * Puts the text typed on the text-on-mask screen onto the mask applied on the camera.
 */
internal class TextOnMaskHandlerImpl(
    private val cameraConfig: CameraConfig,
    private val arEffectHandler: CameraAREffectHandler
) : TextOnMaskHandler {

    override fun applyText(text: String, @ColorInt textColor: Int) {
        arEffectHandler.applyTextToEffect(text, textColor)
    }
}
