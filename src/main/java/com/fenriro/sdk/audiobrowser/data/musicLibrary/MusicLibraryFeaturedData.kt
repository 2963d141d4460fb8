/*
 * Bundles the featured parts of the music library, popular tracks plus collection and genre
 * categories, into one value.
 */
package com.fenriro.sdk.audiobrowser.data.musicLibrary

data class MusicLibraryFeaturedData(
    val popularTracks: List<MusicLibraryData.Track>,
    val collectionsList: List<MusicLibraryData.Category>,
    val genresList: List<MusicLibraryData.Category>
) {
    fun isNotEmpty(): Boolean {
        // True as soon as any one of the three lists holds an item.
        return popularTracks.isNotEmpty() || collectionsList.isNotEmpty() || genresList.isNotEmpty()
    }
}
