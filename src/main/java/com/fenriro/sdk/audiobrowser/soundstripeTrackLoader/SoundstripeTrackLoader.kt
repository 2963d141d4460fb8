package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import android.net.Uri
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryTrack
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryTracksData
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader.PageParams
import com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader.makeSafeApiCall

/**
 * Loads Soundstripe's popular songs and search results, page by page, as catalogue tracks.
 */
class SoundstripeTrackLoader(
    private val soundstripeApiService: SoundstripeApiService
) {

    internal suspend fun loadHomePage(pageNumber: Int): Result<MusicLibraryTracksData> = makeSafeApiCall {
        Result.Data(toTracksData(soundstripeApiService.soundstripeApi.getTracks(pageNumber, PAGE_SIZE), pageNumber))
    }

    internal suspend fun searchTracks(query: String, pageNumber: Int): Result<MusicLibraryTracksData> = makeSafeApiCall {
        Result.Data(toTracksData(soundstripeApiService.soundstripeApi.searchTracks(query, pageNumber, PAGE_SIZE), pageNumber))
    }

    companion object {
        private const val PAGE_SIZE = 20
        private const val TYPE_AUDIO_FILE = "audio_files"

        /**
         * Each song becomes a track played from the mp3 of its audio file (found among the
         * included items by song id); songs without one are left out. A "next" link means there is
         * a following page.
         */
        internal fun toTracksData(response: SoundstripeResponse, pageNumber: Int): MusicLibraryTracksData {
            val audioFiles = response.included.orEmpty().filter { it.type == TYPE_AUDIO_FILE }
            val tracks = response.data.mapNotNull { song ->
                val audio = audioFiles.firstOrNull { it.attributes.songId == song.id }?.attributes
                val url = audio?.versions?.mp3 ?: return@mapNotNull null
                MusicLibraryTrack(
                    id = song.id,
                    title = song.attributes.name.orEmpty(),
                    uri = Uri.parse(url),
                    durationMs = ((audio.duration ?: 0.0) * 1000).toLong(),
                    subtitle = song.attributes.description,
                    imageUrl = song.attributes.image,
                    isFavorite = false,
                    trackSource = TrackSource.REMOTE,
                    sourceUrl = url
                )
            }
            val nextPage = response.links?.next?.let { PageParams(pageNumber = pageNumber + 1, size = PAGE_SIZE) }
            return MusicLibraryTracksData(tracks, nextPage)
        }
    }
}
