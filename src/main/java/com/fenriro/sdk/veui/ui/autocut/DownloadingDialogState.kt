package com.fenriro.sdk.veui.ui.autocut

/**
 * What the theme track download dialog shows: just opened, a progress in percent, or closed.
 */
sealed class DownloadingDialogState {
    object Started : DownloadingDialogState()
    data class Progress(val progress: Int) : DownloadingDialogState()
    object Close : DownloadingDialogState()
}
