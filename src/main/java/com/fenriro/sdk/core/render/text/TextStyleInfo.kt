/*
 * Pairs render settings with a style resource id.
 */
package com.fenriro.sdk.core.render.text

data class TextStyleInfo(val textRenderSettings: TextRenderSettings, val textStyleRes: Int)
