/*
 * Holds the editor's in-memory session state as observable flows for the current effects and the
 * drafts flag, plus a plain field for an optional parent effects snapshot. EMPTY_EFFECTS is the
 * starting value of the effects flow and the reset value.
 */
package com.fenriro.sdk.veui.session

import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.SerializableAutoCutEffectsParams
import com.fenriro.sdk.veui.domain.SerializableColorParams
import kotlinx.coroutines.flow.MutableStateFlow

internal class EditorSession {
    val effects = MutableStateFlow(EMPTY_EFFECTS)
    var parentEffects: SessionJsonSerializer.SerializedEditorEffects? = null
    val isDraftsMode = MutableStateFlow(false)

    companion object {
        // Baseline effects with video and additional source volume at 1f, no music, object or
        // visual effects, and default auto-cut parameters.
        val EMPTY_EFFECTS = SessionJsonSerializer.SerializedEditorEffects(
            color = SerializableColorParams(""),
            videoVolume = 1f,
            additionalSourceVolume = 1f,
            musicEffects = emptyList(),
            objectEffects = emptyList(),
            visualEffects = emptyList(),
            autoCutEffects = SerializableAutoCutEffectsParams()
        )
    }
}
