package com.fenriro.sdk.core.data

/**
 * Builds the entries that describe the effects of a video, as "type:value" (e.g. "mask:Beauty").
 * Readers strip the type with substringAfter(":").
 */
object Serialization {

    private const val TYPE_MASK = "mask"
    private const val TYPE_LUT = "lut"
    private const val TYPE_FX = "fx"
    private const val TYPE_TIME = "time"
    private const val TYPE_TRANSITION = "transition"
    private const val TYPE_TEXT = "text"
    private const val TYPE_STICKER = "sticker"
    private const val TYPE_CAMERA_SPEED = "speed"
    private const val TYPE_CAMERA_TIMER = "timer"

    fun prepareMaskEffect(maskName: String): String = entry(TYPE_MASK, maskName)

    fun prepareLutEffect(lutName: String): String = entry(TYPE_LUT, lutName)

    fun prepareFxEffect(effectId: Int): String = entry(TYPE_FX, effectId.toString())

    fun prepareTimeEffect(effectId: Int): String = entry(TYPE_TIME, effectId.toString())

    fun prepareTransitionEffect(effectId: Int): String = entry(TYPE_TRANSITION, effectId.toString())

    fun prepareTextEffect(text: String): String = entry(TYPE_TEXT, text)

    fun prepareStickerEffect(title: String): String = entry(TYPE_STICKER, title)

    fun prepareCameraSpeed(speed: String): String = entry(TYPE_CAMERA_SPEED, speed)

    /**
     * @param isUsed "true" or "false"
     */
    fun prepareCameraTimer(isUsed: String): String = entry(TYPE_CAMERA_TIMER, isUsed)

    private fun entry(type: String, value: String) = "$type:$value"
}
