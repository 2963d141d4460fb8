/*
 * Writes a single object effect to the session params file. The helper prepares it first, and if
 * the helper returns null, nothing is written.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.SessionJsonSerializerHelper
import com.fenriro.sdk.veui.domain.effects.ObjectEffect

internal fun EditorViewModel.serializeEffectObject(effect: ObjectEffect) {
    val sessionFile = sessionHelper.sessionParamsFile
    SessionJsonSerializerHelper.prepareObjectEffectForSerialization(effect, sessionHelper)?.let { objectEffect ->
        SessionJsonSerializer.serializeObjectEffect(sessionFile, objectEffect)
    }
}
