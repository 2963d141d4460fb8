/*
 * Builds one Effect for each configured visual effect, with a localized name and an icon resource
 * URI.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.ext.buildResourceUri

internal fun EditorViewModel.visualEffects(): List<Effect> {
    return editorEffects.visual.map {
        // Every Effect gets the same fixed type, and the source entry is kept as effectTag.
        Effect(
            name = context.getString(it.nameRes),
            type = 2001,
            iconUri = context.buildResourceUri(it.iconRes),
            effectTag = it,
            bgColorRes = it.colorRes
        )
    }
}
