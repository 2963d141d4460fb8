package com.fenriro.sdk.veui.ui.editor

private suspend fun EditorViewModel.clearRecommendedSound() {
    // Clear the loaded music tracks
    autoCutMusicHelper.clearLoadedMusicTracks()
}
