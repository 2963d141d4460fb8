package com.fenriro.sdk.veui.ui.editor

internal class ClearPreviousCaptionsAudioAsyncBody(
    private val viewModel: EditorViewModel
) {

    /**
     * Removes only the files picked by the captions audio filter.
     */
    operator fun invoke() {
        viewModel.sessionHelper.clearFiles(ClearPreviousCaptionsAudioFilter)
    }
}
