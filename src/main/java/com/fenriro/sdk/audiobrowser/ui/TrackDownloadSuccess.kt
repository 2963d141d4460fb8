/*
 * Callback for a successful download that passes the updated track to the model's extractRawData.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.net.Uri
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryTrack

internal class TrackDownloadSuccess(
    private val trackUrl: Uri,
    private val model: MusicLibraryViewModel
) : (MusicLibraryTrack) -> Unit {

    override fun invoke(updatedTrackData: MusicLibraryTrack) {
        model.extractRawData(updatedTrackData)
    }
}
