/*
 * Holds the home page's popular tracks, collections and genres as a parcelable snapshot and
 * converts it into the featured-data shape used by the browser lists, preserving each section's
 * order.
 */
package com.fenriro.sdk.audiobrowser.domain

import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryData
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryFeaturedData
import kotlinx.parcelize.Parcelize
import android.os.Parcelable

@Parcelize
data class MusicLibraryHomePageData(
    val popularTracks: List<MusicLibraryTrack>,
    val collectionsList: List<MusicLibraryCategory>,
    val genresList: List<MusicLibraryCategory>,
) : Parcelable {
    /**
     * Every popular track starts with isDownloading false, so download progress has to be applied
     * to the result afterwards.
     */
    fun mapToFeaturedData(selectedTrack: MusicLibraryData.Track?): MusicLibraryFeaturedData {
        // With no selection this id is null, and because every track id is a non-null String, no
        // popular track compares equal and none is marked playing.
        val selectedTrackId = selectedTrack?.trackData?.id
        // Only the selected track is marked as playing, and categories are wrapped
        // without extra state.
        return MusicLibraryFeaturedData(
            popularTracks = popularTracks.map { track ->
                MusicLibraryData.Track(
                    isPlaying = track.id == selectedTrackId,
                    isDownloading = false,
                    trackData = track
                )
            },
            collectionsList = collectionsList.map { category ->
                MusicLibraryData.Category(
                    trackCategory = category
                )
            },
            genresList = genresList.map { category ->
                MusicLibraryData.Category(
                    trackCategory = category
                )
            }
        )
    }
}
