/*
 * Rebuilds each track with state, keeping its download state and track.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.ui.autocut.AutoCutDownloadState
import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackWithState

internal class AutoCutMusicStateTransform {
    operator fun invoke(
        tracks: List<AutoCutTrackWithState>,
        allDone: Boolean
    ): List<AutoCutTrackWithState> =
        tracks.map {
            AutoCutTrackWithState(
                downloadingState = it.downloadingState,
                it.downloadingState is AutoCutDownloadState.Done && allDone,
                autoCutTrack = it.autoCutTrack
            )
        }
}
