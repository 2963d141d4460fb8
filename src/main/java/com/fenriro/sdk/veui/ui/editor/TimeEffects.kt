/*
 * Maps each entry of editorEffects.time to an Effect whose title and preview URI come from that
 * entry's resources. Every Effect produced shares id 2002.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.ext.buildResourceUri

/**
 * List of available time video effects
 */
internal suspend fun EditorViewModel.timeEffects():List<Effect> = editorEffects.time.map {
     Effect(
         id = 2002,
         title = context.getString(it.nameRes),
         previewImageRes = buildResourceUri(context, it.iconRes),
         type = it,
         colorResource = it.colorRes
     )
}
