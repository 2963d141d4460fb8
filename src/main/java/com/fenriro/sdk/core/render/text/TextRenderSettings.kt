/*
 * Groups the mutable style parameters for text rendering: a background, two strokes, an offset
 * stroke, an up/down text color pair with a gradient indent, and two shadows. By default
 * everything is transparent except opaque white text and half-transparent black shadows.
 */
package com.fenriro.sdk.core.render.text

class TextRenderSettings(
    var backgroundColor: TextRenderColor = TextRenderColor(0f, 0f, 0f, 0f),
    var stroke1Radius: Float = 0f,
    var stroke2Radius: Float = 0f,
    var stroke1Color: TextRenderColor = TextRenderColor(0f, 0f, 0f, 0f),
    var stroke2Color: TextRenderColor = TextRenderColor(0f, 0f, 0f, 0f),
    var stroke1OverTextColor: TextRenderColor = TextRenderColor(0f, 0f, 0f, 0f),
    var stroke1OverTextDist: Float = 0f,
    var stroke1OverTextAngleRad: Float = 0f,
    var textColorUp: TextRenderColor = TextRenderColor(1f, 1f, 1f, 1f),
    var textColorDown: TextRenderColor = TextRenderColor(1f, 1f, 1f, 1f),
    var textGradientIndent: Float = 0f,
    var shadow1Color: TextRenderColor = TextRenderColor(0f, 0f, 0f, 0.5f),
    var shadow1Params: ShadowParams = ShadowParams(),
    var shadow2Color: TextRenderColor = TextRenderColor(0f, 0f, 0f, 0.5f),
    var shadow2Params: ShadowParams = ShadowParams(),
) {
    class ShadowParams(
        var shadowDist: Float = 0f,
        var shadowAngleRad: Float = 0f,
        var shadowBlur: Float = 0f,
    ) {
        /**
         * Packs the values into four floats with a trailing zero; ShadowParams(2f, 0.5f, 1f) gives
         * [2, 0.5, 1, 0].
         */
        fun vec4(): FloatArray = floatArrayOf(shadowDist, shadowAngleRad, shadowBlur, 0f)
    }
}
