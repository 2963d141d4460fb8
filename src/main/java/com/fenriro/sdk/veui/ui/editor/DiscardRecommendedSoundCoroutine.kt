/*
 * Clears music tracks loaded by the auto-cut helper, from a coroutine.
 */
package com.fenriro.sdk.veui.ui.editor

internal suspend fun EditorViewModel.discardRecommendedSoundCoroutine() {
    autoCutMusicHelper.clearLoadedMusicTracks()
}
