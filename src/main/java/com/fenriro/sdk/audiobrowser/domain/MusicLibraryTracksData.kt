/*
 * One page of tracks plus nullable parameters for fetching the following page.
 */
package com.fenriro.sdk.audiobrowser.domain

import com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader.PageParams

data class MusicLibraryTracksData(
    val tracks: List<MusicLibraryTrack>,
    val nextPage: PageParams?
)
