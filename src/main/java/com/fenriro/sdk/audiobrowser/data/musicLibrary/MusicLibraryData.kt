/*
 * Sealed row model for the music library list: each row is either a category or a track carrying
 * its playing and downloading flags.
 */
package com.fenriro.sdk.audiobrowser.data.musicLibrary

import com.fenriro.sdk.audiobrowser.domain.MusicLibraryCategory
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryTrack

sealed class MusicLibraryData {

    data class Category(
        val trackCategory: MusicLibraryCategory
    ) : MusicLibraryData()

    data class Track(
        val trackData: MusicLibraryTrack,
        val isPlaying: Boolean,
        val isDownloading: Boolean,
    ) : MusicLibraryData()
}
