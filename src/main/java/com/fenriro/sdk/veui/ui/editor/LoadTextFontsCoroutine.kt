/*
 * Reads typeface resources on the IO dispatcher, then sets textFontsData on the caller's context.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.ui.TextStyleType
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.getTextStyleFonts
import kotlinx.coroutines.withContext

internal suspend fun EditorViewModel.loadTextFontsCoroutine(textEffect: ObjectEffect.TextEffect?) {
    val fonts = withContext(CoroutineDispatcherProvider.IO) {
        typefaceProvider.jallaLioTypefaceResources
    }
    // Fonts stay unfiltered only when the style id equals TextStyleType.None.id; a null effect
    // gives null here.
    textFontsData.value =
        if (textEffect?.appearanceParams?.textStyleId == TextStyleType.None.id) fonts
        else fonts.getTextStyleFonts()
}
