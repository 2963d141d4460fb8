package com.fenriro.sdk.veui.ui.editor

internal class ClearPreviousCaptionsAudioAsyncBody(
    private val viewModel: EditorViewModel
) {

    /**
     * Removes only the files picked by the captions audio filter, from the movies storage where
     * CaptionsProcess writes the audio (clearFiles looks in the slideshow storage).
     */
    operator fun invoke() {
        viewModel.sessionHelper.moviesStorage.listFiles()?.filter(ClearPreviousCaptionsAudioFilter)?.forEach { it.delete() }
    }
}
