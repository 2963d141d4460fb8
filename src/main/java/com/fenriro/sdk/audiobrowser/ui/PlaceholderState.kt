package com.fenriro.sdk.audiobrowser.ui

/**
 * The footer row of the track list: none, a progress row, or a "load more" row.
 */
sealed class PlaceholderState {
    object Idle : PlaceholderState()
    object Loading : PlaceholderState()
    object LoadMore : PlaceholderState()
}
