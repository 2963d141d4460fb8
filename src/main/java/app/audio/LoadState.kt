/*
 * Phases of a track list load, published through the view model's loadState.
 */
package app.audio

sealed class LoadState {
    object Idle : LoadState()

    object Loading : LoadState()

    object Loaded : LoadState()

    object Failed : LoadState()
}
