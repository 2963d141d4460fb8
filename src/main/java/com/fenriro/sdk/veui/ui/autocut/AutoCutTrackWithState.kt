package com.fenriro.sdk.veui.ui.autocut

import com.fenriro.sdk.ve.data.autocut.AutoCutTrack

/**
 * An auto-cut music track with its download state and whether it is the one applied (playing).
 */
data class AutoCutTrackWithState(
    val downloadingState: AutoCutDownloadState,
    val isPlaying: Boolean,
    val autoCutTrack: AutoCutTrack
)
