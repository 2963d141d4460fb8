/*
 * Pairs a title with a cover URL for one library entry.
 */
package com.fenriro.sdk.audiobrowser.data.musicLibrary

data class MusicLibraryItem(
    val title: String,
    val coverUrl: String
)
