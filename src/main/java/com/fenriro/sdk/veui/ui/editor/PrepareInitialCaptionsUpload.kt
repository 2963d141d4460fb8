package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.viewModelScope

internal suspend fun EditorViewModel.prepareInitialCaptionsUpload(listOfVideoRecords: List<VideoRecordInfo>) {
    // The previous captions audio must be cleared before the new upload starts.
    clearPreviousCaptionsAudioAsync().await()

    captionsProcess.upload(
        coroutineScope = viewModelScope,
        language = sessionHelper.deserializeCaptionsLanguage(),
        videoRecords = listOfVideoRecords
    )
}
