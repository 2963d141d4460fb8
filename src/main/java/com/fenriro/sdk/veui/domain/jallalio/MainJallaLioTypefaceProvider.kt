/*
 * Builds the list of selectable typefaces once, when the provider is constructed. Fonts from the
 * optional resource array, read through extractFonts, come first. They are followed by each named
 * system typeface, taken by reflection from Typeface's hidden sSystemFontMap and given a file
 * under /system/fonts/ from parseFontsXML's lookup. An exception in either step makes the whole
 * list empty, the resource fonts included.
 */
package com.fenriro.sdk.veui.domain.jallalio

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import com.fenriro.sdk.core.ext.extractFonts
import com.fenriro.sdk.veui.domain.jallalio.parser.parseFontsXML
import com.fenriro.sdk.veui.ui.JallaLioTypefaceProvider
import java.io.File

class MainJallaLioTypefaceProvider(context: Context, private val fontsArrayResId: Int? = null) : JallaLioTypefaceProvider {

    companion object {
        private const val SYSTEM_FONT_PATH = "/system/fonts/"
    }

    @SuppressLint("DiscouragedPrivateApi")
    override val jallaLioTypefaceResources: List<JallaLioTypeface> = try {
        val typeface = Typeface.create(Typeface.DEFAULT, 0)
        // Read the hidden system font map of Typeface via reflection
        val field = typeface.javaClass.getDeclaredField("sSystemFontMap")
        // Lifts the Java access check so that get can read the non-public field.
        field.isAccessible = true
        val systemFontMap = field.get(typeface) as Map<*, *>
        val ttfReferences = parseFontsXML()
        val systemFonts = systemFontMap
            .run {
                mapNotNull {
                    // Map entries whose key is not a String, or whose value is not a Typeface, are
                    // dropped.
                    val name = it.key as? String ?: return@mapNotNull null
                    val typeface = it.value as? Typeface ?: return@mapNotNull null
                    JallaLioTypeface(
                        name,
                        typeface,
                        File(SYSTEM_FONT_PATH + ttfReferences.get(name)),
                    )
                }
            }
        // A null fontsArrayResId yields an empty list through orEmpty. Each extracted triple
        // supplies the name, the typeface and the resource id.
        val videoEditorFonts = fontsArrayResId?.let {
            extractFonts(context, it).map {
                JallaLioTypeface(
                    name = it.first,
                    typeface = it.second,
                    resId = it.third,
                )
            }
        }.orEmpty()
        // Resource fonts come first and system fonts after, so list positions depend on this
        // order.
        videoEditorFonts + systemFonts
    } catch (e: Exception) {
        emptyList()
    }
}
