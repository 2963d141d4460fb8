/*
 * Builds a remote MusicLibraryTrack from a loader response, keeping the response URL both as a
 * parsed Uri and as the raw sourceUrl string.
 */
package com.fenriro.sdk.audiobrowser.domain

import android.net.Uri
import com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader.MusicLibraryTrackResponse
import com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader.parseNsToMs

/**
 * The playable range covers the whole track: fromMs is 0 and toMs equals durationMs, since both
 * come from the same parseNsToMs conversion.
 */
fun MusicLibraryTrackResponse.mapToMusicLibraryTrack(isFavorite: Boolean) =
    MusicLibraryTrack(
        id = trackId,
        title = title,
        uri = Uri.parse(this.url),
        durationMs = duration.parseNsToMs(),
        subtitle = subtitle,
        imageUrl = imageUrl,
        isFavorite = isFavorite,
        fromMs = 0,
        toMs = duration.parseNsToMs(),
        trackSource = TrackSource.REMOTE,
        sourceUrl = this.url
    )
