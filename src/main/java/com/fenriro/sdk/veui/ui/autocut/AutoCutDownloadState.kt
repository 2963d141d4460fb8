package com.fenriro.sdk.veui.ui.autocut

/**
 * Download state of an auto-cut music track: not downloaded, downloading, or ready to apply.
 */
sealed class AutoCutDownloadState {
    object Default : AutoCutDownloadState()
    object InProgress : AutoCutDownloadState()
    object Done : AutoCutDownloadState()
}
