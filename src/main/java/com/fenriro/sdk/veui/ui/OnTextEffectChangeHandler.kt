/*
 * Callbacks from the text editor for completion and for a text effect being changed, removed or
 * added. Adding passes an optional thumbnail, JallaLioAppearanceParams and a relative area ratio.
 */
package com.fenriro.sdk.veui.ui

import android.graphics.Bitmap
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.jallalio.JallaLioAppearanceParams

interface OnTextEffectChangeHandler {
    /**
     * The editable text on the video is done.
     */
    fun onTextEditorDone()
    fun onTextEditorEffectChanged(effect: ObjectEffect.TextEffect)
    fun onTextEditorEffectRemoved(effect: ObjectEffect.TextEffect)
    fun onTextEditorEffectAdded(
        thumbnailBitmap: Bitmap?,
        params: JallaLioAppearanceParams,
        relativeAreaRatio: Float,
    )
}
