/*
 * Clears the current session for auto cut and restores the original video volume to 1.0f.
 */
package com.fenriro.sdk.veui.ui.editor

internal class ClearCurrentSessionAutoCutBody(
    private val viewModel: EditorViewModel
) {

    operator fun invoke() {
        viewModel.effectsRepository.originalVideoVolume = 1.0f
        viewModel.effectsSerializationEnabled = false
        if (viewModel.containEffects()) {
            viewModel.resetEffects()
        }
        // The editor session is cleared only outside drafts mode, while the session provider is
        // cleared in every case.
        if (viewModel.isDraftsMode().not()) {
            viewModel.sessionHelper.clearEditorSession()
        }
        viewModel.sessionProvider.clearSession()
    }
}
