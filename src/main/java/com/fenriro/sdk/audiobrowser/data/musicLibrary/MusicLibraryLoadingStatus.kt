/*
 * Reports one library load as a track list, a featured bundle or a TrackLoadingException; sealing
 * keeps `when` exhaustive.
 */
package com.fenriro.sdk.audiobrowser.data.musicLibrary

import com.fenriro.sdk.audiobrowser.data.TrackLoadingException

sealed class MusicLibraryLoadingStatus {
    data class Success(val trackList: List<MusicLibraryData>) : MusicLibraryLoadingStatus()
    data class SuccessLoadFeatured(val featuredData: MusicLibraryFeaturedData) : MusicLibraryLoadingStatus()
    data class Error(val error: TrackLoadingException) : MusicLibraryLoadingStatus()
}
