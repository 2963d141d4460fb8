/*
 * Puts the chosen library song at the top of the auto-cut track list and publishes that list. It
 * then flags that the recommended list should scroll to its start and applies the song's local
 * file as the auto-cut music.
 */
package com.fenriro.sdk.veui.ui.editor

import androidx.core.net.toFile
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.ve.data.autocut.AutoCutTrack
import com.fenriro.sdk.veui.ui.autocut.AutoCutDownloadState
import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackWithState

internal suspend fun EditorViewModel.validateTrackAndApplyCoroutine(selectCurrentSong: TrackData) {
    // Drops earlier library tracks and any entry with the same id, so the chosen song appears only
    // once. The tracks that remain are reset to not downloading and not playing.
    var updatedTracks = mutableAutoCutMusicResult.value
        .filterNot { it.autoCutTrack.isFromMusicLibrary || it.autoCutTrack.id == selectCurrentSong.id.toString() }
        .map { it.copy(downloadingState = AutoCutDownloadState.Default, isPlaying = false) }

    // The song is marked Done and flagged as library music, so the next call's filter removes it
    // again.
    val selectedTrack = AutoCutTrackWithState(
        downloadingState = AutoCutDownloadState.Done,
        isPlaying = false,
        autoCutTrack = AutoCutTrack(
            id = selectCurrentSong.id.toString(),
            trackName = selectCurrentSong.title,
            subtitle = selectCurrentSong.subtitle,
            artist = selectCurrentSong.artist.orEmpty(),
            trackUrl = selectCurrentSong.sourceUrl,
            imageUrl = selectCurrentSong.coverUrl,
            duration = selectCurrentSong.durationMs(),
            isFromMusicLibrary = true
        )
    )

    // For example, [A, B] with chosen song C gives [C, A, B].
    updatedTracks = listOf(selectedTrack) + updatedTracks

    mutableAutoCutMusicResult.emit(updatedTracks)

    needToScrollRecommendedSoundToStart = Event(true)

    // toFile throws if localUri does not use the file scheme.
    applyAutoCutMusic(
        trackId = selectCurrentSong.id.toString(),
        track = selectCurrentSong.localUri.toFile()
    )
}
