/*
 * Defines a fixed catalog of text render styles keyed by numeric ID, together with the group each
 * ID belongs to. Each style pairs a TextRenderSettings with the drawable
 * R.drawable.text_style_<id>, and settings it does not name keep their defaults. The color values
 * are private top-level objects shared by every TextStyles instance and reused across styles. The
 * two maps in TextStyles are only consistent by hand: every ID in mapOfGroups has an entry in
 * mapOfStyles and the reverse, so adding a style means adding it to both.
 */
package com.fenriro.sdk.core.render.text

import com.fenriro.sdk.core.ui.R

private const val COLOR_MAX_VALUE = 255.0F

/**
 * Every color component in this file lies between 0 and 1, and the fourth is 1.0 except in the
 * variants with a number suffix and in shadowColor. White is used as a text fill, as a stroke in
 * 102 and 105, as the second stroke in 205, and as the lower text color of 304 and 305.
 */
private val whiteColor = TextRenderColor(1.0f, 1.0f, 1.0f, 1.0f)
/**
 * Used as the stroke of 101, 103 and 301 and as the shadow of 103, where stroke and shadow share
 * one color.
 */
private val blackColor = TextRenderColor(0.0f, 0.0f, 0.0f, 1.0f)
/**
 * Same first three components as blackColor with the fourth at 0.6; used only for the blurred
 * shadow of style 104, the one style with a shadow but no stroke.
 */
private val blackColor60 = TextRenderColor(0.0f, 0.0f, 0.0f, 0.6f)
/**
 * Style 105 passes this value as shadow1Color. A named argument does not shadow this top-level
 * val, so it resolves to this 30% black and not to the style's own shadowColor argument. Renaming
 * it would silently change that style.
 */
private val shadowColor = TextRenderColor(0.0f, 0.0f, 0.0f, 0.3f)
/**
 * Style 201 uses this one value for both its stroke and its shadow, so changing it recolors both.
 */
private val redColor = TextRenderColor(0.9882353f, 0.13333334f, 0.23137255f, 1.0f)
private val purpleColor = TextRenderColor(0.59607846f, 0.34509805f, 0.91764706f, 1.0f)
private val mineShaftColor = TextRenderColor(0.2f, 0.2f, 0.2f, 1.0f)
private val sunGlowColor = TextRenderColor(1.0f, 0.8235294f, 0.15686275f, 1.0f)
/**
 * Same first three components as mineShaftColor with the fourth at 0.5, so the shadow of style 204
 * is a lighter copy of its stroke.
 */
private val mineShaftColor50 = TextRenderColor(0.2f, 0.2f, 0.2f, 0.5f)
private val celticColor = TextRenderColor(0.09411765f, 0.24313726f, 0.1254902f, 1.0f)
private val starShip = TextRenderColor(0.88235295f, 0.9372549f, 0.3372549f, 1.0f)
/**
 * Used only as the shadow of style 205, dropped at an angle of -1.5707964 rad, which is -π/2.
 */
private val blackColor27 = TextRenderColor(0.0f, 0.0f, 0.0f, 0.27f)
/**
 * The upper text color of gradient style 301; heliotropeColor below is its lower color.
 */
private val mauveColor = TextRenderColor(0.99607843f, 0.7921569f, 1.0f, 1.0f)
private val heliotropeColor = TextRenderColor(0.8039216f, 0.3882353f, 1.0f, 1.0f)
/**
 * Gorse and persimmon form the two ends of the text gradient of style 302.
 */
private val gorseColor = TextRenderColor(1.0f, 0.9019608f, 0.30980393f, 1.0f)
private val persimmonColor = TextRenderColor(1.0f, 0.35686275f, 0.35686275f, 1.0f)
/**
 * Turbo and spray form the two ends of the text gradient of style 303.
 */
private val turboColor = TextRenderColor(1.0f, 0.8980392f, 0.0f, 1.0f)
private val sprayColor = TextRenderColor(0.40392157f, 0.9254902f, 0.95686275f, 1f)
private val godGray = TextRenderColor(0.101960786f, 0.101960786f, 0.101960786f, 1f)
/**
 * godGray with the fourth component at 0.35; it is the second, blurred shadow in 304 and 305,
 * drawn beneath the solid godGray first shadow at three times its distance (24 against 8).
 */
private val godGray35 = TextRenderColor(0.101960786f, 0.101960786f, 0.101960786f, 0.35f)
private val nobelGray = TextRenderColor(0.7137255f, 0.7137255f, 0.7137255f, 1f)
/**
 * Upper text color of style 305, which matches style 304 in every other setting and differs only
 * here (304 uses nobelGray).
 */
private val sweetCorn = TextRenderColor(0.972549f, 0.85490197f, 0.50980395f, 1f)

/**
 * Both maps are instance properties, so each TextStyles object builds its own read-only maps,
 * while the colors they reference stay shared. Map.get with an ID not listed returns null.
 */
internal class TextStyles {

    // The group follows the hundreds digit of the ID: 1xx is BASIC, 2xx is MULTICOLOR and 3xx is
    // GRADIENT. That split matches the settings: only the GRADIENT styles use different
    // textColorUp and textColorDown values, and every BASIC and MULTICOLOR style sets the two to
    // the same color. Shadow angles in the styles are -0.7853982 (-π/4) or -1.5707964 (-π/2) rad.
    // Style 205 is the only one with a second stroke. Only 304 and 305 set textGradientIndent and
    // a second shadow.
    val mapOfGroups = mapOf<TextStyleGroup, Set<Long>>(
        TextStyleGroup.BASIC to setOf(
            101L,
            102L,
            103L,
            104L,
            105L,
        ),
        TextStyleGroup.MULTICOLOR to setOf(
            201L,
            202L,
            204L,
            205L,
        ),
        TextStyleGroup.GRADIENT to setOf(
            301L,
            302L,
            303L,
            304L,
            305L,
        ))

    // Settings not listed here keep the defaults of TextRenderSettings / ShadowParams
    val mapOfStyles = mapOf<Long, TextStyleInfo>(
        101L to TextStyleInfo(
            TextRenderSettings(
                stroke1Radius = 8f,
                stroke1Color = blackColor,
                textColorUp = whiteColor,
                textColorDown = whiteColor
            ), R.drawable.text_style_101
        ),
        102L to TextStyleInfo(
            TextRenderSettings(
                stroke1Radius = 24f,
                stroke1Color = whiteColor,
                textColorUp = blackColor,
                textColorDown = blackColor
            ), R.drawable.text_style_102
        ),
        103L to TextStyleInfo(
            TextRenderSettings(
                stroke1Radius = 24f,
                stroke1Color = blackColor,
                textColorUp = whiteColor,
                textColorDown = whiteColor,
                shadow1Color = blackColor,
                shadow1Params = TextRenderSettings.ShadowParams(
                    shadowDist = 12f,
                    shadowAngleRad = -0.7853982f
                )
            ), R.drawable.text_style_103
        ),
        104L to TextStyleInfo(
            TextRenderSettings(
                textColorUp = whiteColor,
                textColorDown = whiteColor,
                shadow1Color = blackColor60,
                shadow1Params = TextRenderSettings.ShadowParams(
                    shadowDist = 12f,
                    shadowAngleRad = -1.5707964f,
                    shadowBlur = 24f
                )
            ), R.drawable.text_style_104
        ),
        105L to TextStyleInfo(
            TextRenderSettings(
                stroke1Radius = 24f,
                stroke1Color = whiteColor,
                textColorUp = blackColor,
                textColorDown = blackColor,
                shadow1Color = shadowColor,
                shadow1Params = TextRenderSettings.ShadowParams(
                    shadowDist = 24f,
                    shadowAngleRad = -0.7853982f
                )
            ), R.drawable.text_style_105
        ),
        201L to TextStyleInfo(
            TextRenderSettings(
                stroke1Radius = 24f,
                stroke1Color = redColor,
                textColorUp = whiteColor,
                textColorDown = whiteColor,
                shadow1Color = redColor,
                shadow1Params = TextRenderSettings.ShadowParams(
                    shadowDist = 24f,
                    shadowAngleRad = -0.7853982f
                ),
            ), R.drawable.text_style_201
        ),
        202L to TextStyleInfo(
            TextRenderSettings(
                stroke1Radius = 24f,
                stroke1Color = purpleColor,
                textColorUp = whiteColor,
                textColorDown = whiteColor
            ), R.drawable.text_style_202
        ),
        204L to TextStyleInfo(
            TextRenderSettings(
                stroke1Radius = 24f,
                stroke1Color = mineShaftColor,
                textColorUp = sunGlowColor,
                textColorDown = sunGlowColor,
                shadow1Color = mineShaftColor50,
                shadow1Params = TextRenderSettings.ShadowParams(
                    shadowDist = 16f,
                    shadowAngleRad = -0.7853982f
                )
            ), R.drawable.text_style_204
        ),
        205L to TextStyleInfo(
            TextRenderSettings(
                stroke1Radius = 8f,
                stroke2Radius = 18f,
                stroke1Color = celticColor,
                stroke2Color = whiteColor,
                textColorUp = starShip,
                textColorDown = starShip,
                shadow1Color = blackColor27,
                shadow1Params = TextRenderSettings.ShadowParams(
                    shadowDist = 16f,
                    shadowAngleRad = -1.5707964f
                )
            ), R.drawable.text_style_205
        ),
        301L to TextStyleInfo(
            TextRenderSettings(
                stroke1Radius = 6f,
                stroke1Color = blackColor,
                textColorUp = mauveColor,
                textColorDown = heliotropeColor,
            ), R.drawable.text_style_301
        ),
        302L to TextStyleInfo(
            TextRenderSettings(
                stroke1Radius = 22f,
                stroke1Color = mineShaftColor,
                textColorUp = gorseColor,
                textColorDown = persimmonColor
            ), R.drawable.text_style_302
        ),
        303L to TextStyleInfo(
            TextRenderSettings(
                stroke1Radius = 8f,
                stroke1Color = blackColor,
                textColorUp = turboColor,
                textColorDown = sprayColor
            ), R.drawable.text_style_303
        ),
        304L to TextStyleInfo(
            TextRenderSettings(
                stroke1Radius = 8f,
                stroke1Color = godGray,
                textColorUp = nobelGray,
                textColorDown = whiteColor,
                textGradientIndent = 0.5f,
                shadow1Color = godGray,
                shadow1Params = TextRenderSettings.ShadowParams(
                    shadowDist = 8f,
                    shadowAngleRad = -0.7853982f
                ),
                shadow2Color = godGray35,
                shadow2Params = TextRenderSettings.ShadowParams(
                    shadowDist = 24f,
                    shadowAngleRad = -0.7853982f,
                    shadowBlur = 24f
                )
            ), R.drawable.text_style_304
        ),
        305L to TextStyleInfo(
            TextRenderSettings(
                stroke1Radius = 8f,
                stroke1Color = godGray,
                textColorUp = sweetCorn,
                textColorDown = whiteColor,
                textGradientIndent = 0.5f,
                shadow1Color = godGray,
                shadow1Params = TextRenderSettings.ShadowParams(
                    shadowDist = 8f,
                    shadowAngleRad = -0.7853982f
                ),
                shadow2Color = godGray35,
                shadow2Params = TextRenderSettings.ShadowParams(
                    shadowDist = 24f,
                    shadowAngleRad = -0.7853982f,
                    shadowBlur = 24f
                )
            ), R.drawable.text_style_305
        ),
    )
}
