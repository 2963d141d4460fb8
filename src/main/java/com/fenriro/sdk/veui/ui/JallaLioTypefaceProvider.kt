package com.fenriro.sdk.veui.ui

import com.fenriro.sdk.veui.domain.jallalio.JallaLioTypeface

/**
 * Keeps typefaces backed by a resource, or by a TTF file that exists on disk when this is called.
 */
internal fun List<JallaLioTypeface>.getTextStyleFonts(): List<JallaLioTypeface> {
    return filter { typeFace ->
        typeFace.resId != null || typeFace.ttfFile?.exists() == true
    }
}

/**
 * Lists the typefaces offered for text on video.
 */
interface JallaLioTypefaceProvider {
    val jallaLioTypefaceResources: List<JallaLioTypeface>
}
