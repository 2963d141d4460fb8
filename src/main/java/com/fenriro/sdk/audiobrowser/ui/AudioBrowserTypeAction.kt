/*
 * Defines every request the audio browser handles as a sealed set. Requests without data are
 * singleton objects; those that carry a category, query, status or track are data classes. Some
 * share a name with an AudioBrowserStateAction but carry different data. Others have no state
 * action of the same name: permissions, library update, playback controls, active-track reset and
 * connection changes.
 */
package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.BrowserTrackData
import com.fenriro.sdk.audiobrowser.data.LoadingStatus
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData

/**
 * What the user or a finished load asks the audio browser to do; AudioBrowserViewModel turns each
 * into side effects and, where the screen changes, an AudioBrowserStateAction.
 */
sealed class AudioBrowserTypeAction {
    object LoadInitialData : AudioBrowserTypeAction()
    object AskLibraryPermissions : AudioBrowserTypeAction()
    object OpenLibrary : AudioBrowserTypeAction()
    object UpdateLibrary : AudioBrowserTypeAction()
    /**
     * replaceExisting defaults to false, whereas the state action of the same name requires it to
     * be given.
     */
    data class OpenCategory(
        val data: BrowserTrackData.Category,
        val replaceExisting: Boolean = false
    ) : AudioBrowserTypeAction()
    object Back : AudioBrowserTypeAction()
    data class PerformSearch(val query: String) : AudioBrowserTypeAction()
    /**
     * Carries nothing. The state action of the same name needs a category and a Success status.
     */
    object LoadMoreTracks : AudioBrowserTypeAction()
    data class SetLoadingStatus(val status: LoadingStatus) : AudioBrowserTypeAction()
    data class TogglePlayback(val track: DurationTrackData) : AudioBrowserTypeAction()
    object PauseSelectedTrack : AudioBrowserTypeAction()
    object ResumeSelectedTrack : AudioBrowserTypeAction()
    object ResetSelectedTrack : AudioBrowserTypeAction()
    /**
     * The state action of the same name drops categoryTitle and keeps only the track.
     */
    data class StartDownloadingTrack(val track: DurationTrackData, val categoryTitle: String) : AudioBrowserTypeAction()
    data class FinishDownloadingTrack(val track: DurationTrackData) : AudioBrowserTypeAction()
    /**
     * Carries nothing, while its state action counterpart carries the AudioBrowserTypeAction to
     * repeat.
     */
    object RetryLastOperation : AudioBrowserTypeAction()
    object ResetActiveAudioTrack : AudioBrowserTypeAction()
    object LostInternetConnection : AudioBrowserTypeAction()
    object RestoreInternetConnection : AudioBrowserTypeAction()
}
