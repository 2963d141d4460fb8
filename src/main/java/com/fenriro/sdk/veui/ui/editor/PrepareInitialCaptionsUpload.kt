package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.captions.CaptionsLanguage

internal suspend fun EditorViewModel.prepareInitialCaptionsUpload(listOfVideoRecords: List<VideoRecordRange>) {
    // The previous captions audio must be cleared before the new upload starts.
    clearPreviousCaptionsAudioAsync().await()

    captionsProcess.upload(
        coroutineScope = viewModelScope,
        // Until a language is chosen, captions are made in the first language offered.
        language = sessionHelper.deserializeCaptionsLanguage() ?: CaptionsLanguage.ENGLISH,
        videoRanges = listOfVideoRecords
    )
}
