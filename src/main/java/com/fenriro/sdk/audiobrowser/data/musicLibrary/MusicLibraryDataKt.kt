/*
 * Helpers over library rows: casts to one row kind, and copies that clear track flags while
 * leaving the source list unchanged.
 */
@file:JvmName("MusicLibraryDataKt")

package com.fenriro.sdk.audiobrowser.data.musicLibrary

/**
 * Every element must be a Category, else the cast throws ClassCastException.
 */
fun List<MusicLibraryData>.asCategories() = this.map { it as MusicLibraryData.Category }

fun List<MusicLibraryData>.asTracks() = this.map { it as MusicLibraryData.Track }

fun List<MusicLibraryData.Track>.resetDownloading() = this.map {
    it.copy(isDownloading = false)
}

// stopping playback also clears the downloading state
fun List<MusicLibraryData.Track>.resetPlaying() = this.map {
    it.copy(isPlaying = false, isDownloading = false)
}
