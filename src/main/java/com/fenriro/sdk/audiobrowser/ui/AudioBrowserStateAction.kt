/*
 * Defines the screen-stack changes as a sealed set, so a when over them can be checked for
 * completeness. The changes without data are singleton objects; the rest are data classes that
 * compare by their fields. Several carry more than the user action of the same name, or less.
 */
package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.BrowserTrackData
import com.fenriro.sdk.audiobrowser.data.LoadingStatus
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.TrackCategory

/**
 * A change of the audio browser's screen stack.
 */
sealed class AudioBrowserStateAction {
    object OpenLibrary : AudioBrowserStateAction()
    /**
     * Unlike the user action, replaceExisting has no default here, so whoever builds this must
     * state it.
     */
    data class OpenCategory(val data: BrowserTrackData.Category, val replaceExisting: Boolean) : AudioBrowserStateAction()
    object Back : AudioBrowserStateAction()
    /**
     * Only a Success status can be carried here, and the category may be null.
     */
    data class LoadMoreTracks(val category: TrackCategory?, val status: LoadingStatus.Success) : AudioBrowserStateAction()
    data class PerformSearch(val query: String) : AudioBrowserStateAction()
    data class SetLoadingStatus(val status: LoadingStatus) : AudioBrowserStateAction()
    data class SetSelectedTrack(val track: DurationTrackData?) : AudioBrowserStateAction()
    data class StartDownloadingTrack(val track: DurationTrackData) : AudioBrowserStateAction()
    data class FinishDownloadingTrack(val track: DurationTrackData) : AudioBrowserStateAction()
    /**
     * Holds the user action to repeat, so a retry keeps that action's own data.
     */
    data class RetryLastOperation(val action: AudioBrowserTypeAction) : AudioBrowserStateAction()
}
