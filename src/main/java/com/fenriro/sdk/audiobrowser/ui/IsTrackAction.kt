/*
 * Predicate that tells whether an action is a track action, using the action's own flag.
 */
package com.fenriro.sdk.audiobrowser.ui

internal object IsTrackAction : (MusicLibraryViewModel.MusicLibraryAction) -> Boolean {
    override fun invoke(action: MusicLibraryViewModel.MusicLibraryAction): Boolean =
        action.isTrackAction
}
