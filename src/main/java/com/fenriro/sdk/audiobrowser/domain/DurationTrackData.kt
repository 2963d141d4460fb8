package com.fenriro.sdk.audiobrowser.domain

import android.net.Uri
import java.util.UUID

/**
 * A track of the audio browser with its length. The id is derived from the uri, so a track keeps
 * its id when the list is loaded again.
 */
data class DurationTrackData(
    val id: UUID,
    val title: String,
    val uri: Uri,
    val durationMs: Long,
    val source: TrackSource,
    val author: String? = null
) {
    companion object {
        fun createLocal(name: String, uri: Uri, durationMillis: Long, author: String? = null) =
            DurationTrackData(idOf(uri), name, uri, durationMillis, TrackSource.LOCAL, author)

        fun createRemote(title: String, playbackUri: Uri, duration: Long) =
            DurationTrackData(idOf(playbackUri), title, playbackUri, duration, TrackSource.REMOTE)

        private fun idOf(uri: Uri): UUID = UUID.nameUUIDFromBytes(uri.toString().toByteArray())
    }
}
