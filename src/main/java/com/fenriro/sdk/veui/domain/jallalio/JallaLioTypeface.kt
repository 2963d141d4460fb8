/*
 * Pairs a named Typeface with where its font data lives, either a TTF file or a resource id.
 */
package com.fenriro.sdk.veui.domain.jallalio

import android.content.Context
import android.graphics.Typeface
import com.fenriro.sdk.core.render.text.TextImageUtils
import java.io.File
import java.nio.Buffer

data class JallaLioTypeface(
    val name: String,
    val typeface: Typeface,
    val ttfFile: File? = null,
    val resId: Int? = null
) {
    /**
     * A non-null ttfFile wins even if resId is also set. With neither set, resource id 0 is passed
     * to the loader.
     */
    fun toFontBuffer(context: Context): Buffer = if (ttfFile != null) {
        TextImageUtils.loadFontDataFromFile(ttfFile.path ?: "")
    } else {
        TextImageUtils.loadFontDataFromResourceId(context, resId ?: 0)
    }
}
