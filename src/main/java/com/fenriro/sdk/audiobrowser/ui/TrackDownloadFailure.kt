/*
 * Callback for a failed download that logs the track address and reports the error to the model.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.net.Uri
import android.util.Log
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.core.ui.Event

internal class TrackDownloadFailure(
    private val trackUrl: Uri,
    private val model: MusicLibraryViewModel
) : (TrackLoadingException) -> Unit {

    override fun invoke(exception: TrackLoadingException) {
        Log.w("MusicLibraryViewModel", "Error while downloading audio track = $trackUrl")
        // A lost connection sets the no-connection flag directly. Any other failure posts a
        // library error action wrapped in an event.
        if (exception is TrackLoadingException.ConnectionError) {
            model._musicLibraryNoConnectionState.value = true
        } else {
            model._musicLibraryAction.postValue(
                Event(MusicLibraryViewModel.MusicLibraryAction.MusicLibraryError)
            )
        }
    }
}
