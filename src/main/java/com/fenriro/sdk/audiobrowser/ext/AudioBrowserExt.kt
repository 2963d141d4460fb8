package com.fenriro.sdk.audiobrowser.ext

import android.net.Uri
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryTrack
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.core.data.TrackData
import java.util.UUID

fun DurationTrackData.toTrackData() = TrackData(
    id = id,
    title = title,
    localUri = uri,
    artist = author,
    durationMs = durationMs
)

fun MusicLibraryTrack.toTrackData() = TrackData(
    id = UUID.nameUUIDFromBytes(id.toByteArray()),
    title = title,
    localUri = uri,
    fromMs = fromMs,
    toMs = toMs,
    durationMs = durationMs,
    imageUrl = imageUrl.orEmpty(),
    trackUrl = sourceUrl,
    subtitle = subtitle.orEmpty()
)

/**
 * The cover at the given size in pixels, as the catalogue's image server scales it.
 */
fun buildScaledPreviewUri(imageUrl: String?, size: Int): Uri = Uri.parse("$imageUrl?w=$size&h=$size")

/**
 * Downloads a browser track, named after its category and title, and hands on the local copy.
 */
suspend fun SdkDownloadManager.downloadTrackInternal(
    durationTrackData: DurationTrackData,
    categoryTitle: String,
    onSuccess: (DurationTrackData) -> Unit,
    onFailure: (TrackLoadingException) -> Unit
) {
    val fileName = listOf(categoryTitle, durationTrackData.title).filter { it.isNotEmpty() }.joinToString(" ")
    when (val result = download(durationTrackData.uri, fileName)) {
        is Result.Data -> onSuccess(durationTrackData.copy(uri = result.data, source = TrackSource.LOCAL))
        is Result.Failure -> onFailure(result.exception)
    }
}

/**
 * Downloads a catalogue track under its id and hands on the local copy.
 */
suspend fun SdkDownloadManager.downloadTrackInternal(
    track: MusicLibraryTrack,
    onSuccess: (MusicLibraryTrack) -> Unit,
    onFailure: (TrackLoadingException) -> Unit
) {
    when (val result = download(track.uri, track.id)) {
        is Result.Data -> onSuccess(track.copy(uri = result.data, trackSource = TrackSource.LOCAL))
        is Result.Failure -> onFailure(result.exception)
    }
}
