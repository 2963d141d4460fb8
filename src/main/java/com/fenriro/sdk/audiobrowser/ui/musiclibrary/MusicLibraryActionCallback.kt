/*
 * Receives list taps: opening a single category or genre, or all categories or genres.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import com.fenriro.sdk.audiobrowser.domain.MusicLibraryCategory

interface MusicLibraryActionCallback {
    fun onOpenCategory(category: MusicLibraryCategory)
    fun onOpenGenre(category: MusicLibraryCategory)
    fun onOpenAllCategories()
    fun onOpenAllGenres()
}
