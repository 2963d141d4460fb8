/*
 * Clears the current editor session while keeping its camera-track music effects. It resets
 * volumes and effects, drops auto-cut effects and their track, then either clears the stored
 * editor session or, in drafts mode, rewrites the saved auto-cut themes. It ends by clearing the
 * session provider and putting the kept camera-track effects back.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.SerializableAutoCutThemeParams
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import kotlinx.coroutines.withContext

internal class ClearCurrentSessionBody(
    private val viewModel: EditorViewModel
) {

    suspend operator fun invoke() {
        viewModel.effectsRepository.resetVolumes()
        // Serialization is switched off before effects are reset.
        viewModel.effectsSerializationEnabled = false
        if (viewModel.containEffects()) {
            viewModel.resetEffects()
        }
        if (viewModel.effectsRepository.containsAutoCutEffects()) {
            viewModel.effectsRepository.clearAutoCutEffects()
            // The track is deleted on the main dispatcher, and the call suspends until it is done.
            withContext(CoroutineDispatcherProvider.main) {
                viewModel.deleteCurrentAutoCutTrack()
            }
        }
        // Camera-track effects are copied before clearSession, so they survive the clear and are
        // set back after it.
        val mutableCameraTrackEffectz = viewModel.sessionProvider.musicEffects
            .filter { effectParam -> effectParam.type == MusicEffectType.CAMERA_TRACK }.toMutableList()

        if (viewModel.isDraftsMode().not()) {
            viewModel.sessionHelper.clearEditorSession()
        } else {
            // In drafts mode, the session is left in place and the auto-cut theme params are
            // overwritten with 0 and an empty list.
            SessionJsonSerializer.serializeAutoCutThemes(
                viewModel.sessionHelper.sessionParamsFile,
                SerializableAutoCutThemeParams(0, emptyList())
            )
        }
        viewModel.sessionProvider.clearSession()
        viewModel.sessionProvider.setMusicEffects(mutableCameraTrackEffectz)
    }
}
