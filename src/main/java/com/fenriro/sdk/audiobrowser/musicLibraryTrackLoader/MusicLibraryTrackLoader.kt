/*
 * Fetches music library data through the API service and turns the raw JSON replies into domain
 * objects. Each public suspend method builds paging or search parameters, picks a URL from
 * MusicLibraryConfig, calls one request on musicLibraryApi and parses the ResponseBody here with
 * org.json. Every call runs inside makeSafeApiCall, which moves the work to the IO dispatcher and
 * turns thrown errors into Result.Failure, so callers only ever receive Result values. Replies may
 * either be wrapped in a result object or be flat, and each parser accepts both. Paged loaders
 * also return the next_page object from the reply.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import android.net.Uri
import android.util.Log
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryConfig
import com.fenriro.sdk.audiobrowser.domain.CategoryType
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryCategory
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryHomePageData
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryTrack
import com.fenriro.sdk.audiobrowser.domain.MusicLibraryTracksData
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.audiobrowser.domain.mapToMusicLibraryTrack
import com.fenriro.sdk.core.exception.VideoEditorNetworkUnavailableException
import com.fenriro.sdk.core.ext.getObjectOrNull
import java.net.ConnectException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Divides by one million, so 215_000_000_000 becomes 215_000, and any remainder is dropped.
 */
internal fun Long.parseNsToMs(): Long = this / 1000_000

class MusicLibraryTrackLoader internal constructor(
    private val musicLibraryApiService: MusicLibraryApiService,
    val musicLibraryConfig: MusicLibraryConfig
) {

    companion object {
        // Number of tracks requested at once for favorite tracks
        private const val FAVORITE_TRACKS_PER_PAGE_NUMBER = 10000

        /**
         * When a reply has this key, both the data and next_page are read only from inside it.
         */
        private const val KEY_RESULT = "result"
        private const val KEY_TRACKS = "tracks"
        private const val KEY_COLLECTIONS = "collections"
        private const val KEY_GENRES = "genres"
        private const val KEY_NEXT_PAGE = "next_page"
    }

    suspend fun loadHomePage(): Result<MusicLibraryHomePageData> {
        return makeSafeApiCall {
            // A null body fails requireNotNull with IllegalArgumentException, which
            // makeSafeApiCall reports as Unknown.
            val json = musicLibraryApiService.musicLibraryApi.requestHomePage(musicLibraryConfig.homeUrl)
                .run { JSONObject(requireNotNull(this).string()) }
                .run {
                    if (has(KEY_RESULT)) getJSONObject(KEY_RESULT)
                    else this
                }
            // The home page is read with getJSONArray, so a missing popular_tracks,
            // genre_playlists or collections array fails the whole load. The list parsers below
            // return empty lists in that case instead.
            val homePage = json.deserializeMusicLibraryHome()
            // duration goes through parseNsToMs, and the same url string is used both as the
            // parsed Uri and as sourceUrl.
            val popularTracks = homePage.popularTracks.map { track ->
                MusicLibraryTrack(
                    track.trackId,
                    track.title,
                    Uri.parse(track.url),
                    track.duration.parseNsToMs(),
                    track.subtitle,
                    track.imageUrl,
                    false,
                    TrackSource.REMOTE,
                    sourceUrl = track.url
                )
            }
            // Collections and genres arrive in separate arrays and differ only in the CategoryType
            // they are tagged with.
            val collections = homePage.collections.map { playlist ->
                MusicLibraryCategory(playlist.id, CategoryType.COLLECTION, playlist.title, playlist.imageUrl)
            }
            val genres = homePage.genrePlaylists.map { playlist ->
                MusicLibraryCategory(playlist.id, CategoryType.GENRE, playlist.title, playlist.imageUrl)
            }
            Result.Data(
                MusicLibraryHomePageData(
                    popularTracks = popularTracks,
                    collectionsList = collections,
                    genresList = genres
                )
            )
        }
    }

    /**
     * Asks only for page 1 at the default size of 500 and never follows further pages, so
     * categories beyond that page are not returned.
     */
    suspend fun loadCollections(): Result<List<MusicLibraryCategory>> {
        return makeSafeApiCall {
            val response = musicLibraryApiService.musicLibraryApi.requestCollections(
                musicLibraryConfig.collectionsUrl,
                PageRequestParams(page = PageParams(pageNumber = 1))
            )
            // A missing collections array yields an empty list rather than a failure.
            val categoriesData = getCategoriesArray(response, KEY_COLLECTIONS).map { playlist ->
                MusicLibraryCategory(playlist.id, CategoryType.COLLECTION, playlist.title, playlist.imageUrl)
            }
            Result.Data(categoriesData)
        }
    }

    suspend fun loadGenres(): Result<List<MusicLibraryCategory>> {
        return makeSafeApiCall {
            val response = musicLibraryApiService.musicLibraryApi.requestGenres(
                musicLibraryConfig.genresUrl,
                PageRequestParams(page = PageParams(pageNumber = 1))
            )
            val categoriesData = getCategoriesArray(response, KEY_GENRES).map { data ->
                MusicLibraryCategory(data.id, CategoryType.GENRE, data.title, data.imageUrl)
            }
            Result.Data(categoriesData)
        }
    }

    /**
     * pageNumber and tracksPerPage go into the request, and the nextPage parsed from the reply is
     * passed back to the caller.
     */
    suspend fun loadTracks(category: MusicLibraryCategory, pageNumber: Int): Result<MusicLibraryTracksData> {
        return makeSafeApiCall {
            val params = PageRequestParams(
                page = PageParams(
                    pageNumber = pageNumber,
                    size = musicLibraryConfig.tracksPerPage
                )
            )
            // Only COLLECTION uses the collection endpoint; every other category type, GENRE
            // included, goes to the genre endpoint. The category title, not its id, is what gets
            // formatted into the URL template.
            val response = when (category.type) {
                CategoryType.COLLECTION ->
                    musicLibraryApiService.musicLibraryApi.requestCollectionTracks(
                        String.format(musicLibraryConfig.collectionTracksUrl, category.title),
                        params
                    )
                else ->
                    musicLibraryApiService.musicLibraryApi.requestGenreTracks(
                        String.format(musicLibraryConfig.genreTracksUrl, category.title),
                        params
                    )
            }
            Result.Data(parseTracksResponse(response, KEY_TRACKS))
        }
    }

    suspend fun loadAllTracks(pageNumber: Int): Result<MusicLibraryTracksData> {
        return makeSafeApiCall {
            val pageRequestParams = PageRequestParams(
                page = PageParams(
                    pageNumber = pageNumber,
                    size = musicLibraryConfig.tracksPerPage)
            )
            val response = musicLibraryApiService.musicLibraryApi.requestAllTracks(musicLibraryConfig.allTracksUrl, pageRequestParams)
            Result.Data(parseTracksResponse(response, KEY_TRACKS))
        }
    }

    suspend fun loadRecentTracks(pageNumber: Int): Result<MusicLibraryTracksData> {
        return makeSafeApiCall {
            val params = PageRequestParams(
                page = PageParams(
                    pageNumber = pageNumber,
                    size = musicLibraryConfig.tracksPerPage)
            )
            val response = musicLibraryApiService.musicLibraryApi.requestRecentTracks(
                musicLibraryConfig.recentTrackUrl,
                params
            )
            Result.Data(parseTracksResponse(response, KEY_TRACKS))
        }
    }

    /**
     * Favorites depend on a switch in the config. When it is off, the call logs a warning and
     * returns empty data with no next page, not a Failure.
     */
    suspend fun loadFavoriteTracks(): Result<MusicLibraryTracksData> {
        return makeSafeApiCall {
            if (musicLibraryConfig.isFavoritesEnabled()) {
                val favoriteTracksParams = PageRequestParams(
                    page = PageParams(
                        pageNumber = 1, // there is no pagination for favorite tracks
                        size = FAVORITE_TRACKS_PER_PAGE_NUMBER)
                )
                val response = musicLibraryApiService.musicLibraryApi.requestFavoriteTracks(
                    musicLibraryConfig.favoriteTracksUrl,
                    favoriteTracksParams
                )
                // Tracks parsed here are marked as favorites through
                // mapToMusicLibraryTrack(isFavorite = true).
                Result.Data(parseTracksResponse(response, KEY_TRACKS, isFavorite = true))
            } else {
                Log.w("MusicLibraryApi", "Cannot load favorite tracks: not enabled")
                Result.Data(MusicLibraryTracksData(tracks = listOf(), nextPage = null))
            }
        }
    }

    /**
     * query is sent as the title field of SearchRequestParams, alongside the usual page settings.
     */
    suspend fun searchTracks(query: String, pageNumber: Int): Result<MusicLibraryTracksData> {
        return makeSafeApiCall {
            val searchRequestParams = SearchRequestParams(
                page = PageParams(
                    pageNumber = pageNumber,
                    size = musicLibraryConfig.tracksPerPage
                ),
                title = query
            )
            val response = musicLibraryApiService.musicLibraryApi.searchTracks(
                musicLibraryConfig.searchTracksUrl,
                searchRequestParams
            )
            Result.Data(parseTracksResponse(response, KEY_TRACKS))
        }
    }

    /**
     * The reply body is ignored: any call that does not throw yields Data(true), and errors become
     * Failure, so false is never returned. The track id is formatted into the URL template.
     */
    suspend fun requestAddTrackToFavorites(trackData: MusicLibraryTrack): Result<Boolean> {
            return makeSafeApiCall {
            musicLibraryApiService.musicLibraryApi.addFavoriteTrack(musicLibraryConfig.addFavoriteTrackUrl.format(trackData.id))
            Result.Data(true)
        }
    }

    /**
     * Mirrors the add call, using the remove URL template and the same result rules.
     */
    suspend fun requestRemoveTrackFromFavorites(trackData: MusicLibraryTrack): Result<Boolean> {
            return makeSafeApiCall {
                musicLibraryApiService.musicLibraryApi.removeFavoriteTrack(musicLibraryConfig.removeFavoriteTrackUrl.format(trackData.id))
                Result.Data(true)
        }
    }

    /**
     * If result is present, next_page and the track array are read only from inside it, and any
     * top-level ones are ignored. A missing array gives an empty track list, and a missing
     * next_page gives null.
     */
    private fun parseTracksResponse(
        response: ResponseBody?,
        jsonArrayKey: String,
        isFavorite: Boolean = false,
    ): MusicLibraryTracksData {
        val json = JSONObject(requireNotNull(response).string())
        val nextPage: PageParams?
        val jsonArray: JSONArray?
        if (json.has(KEY_RESULT)) {
            val resultObject = json.getObjectOrNull(KEY_RESULT)
            nextPage = resultObject?.getObjectOrNull(KEY_NEXT_PAGE)?.deserializePageParams()
            jsonArray = resultObject?.optJSONArray(jsonArrayKey)
        } else {
            nextPage = json.getObjectOrNull(KEY_NEXT_PAGE)?.deserializePageParams()
            jsonArray = json.optJSONArray(jsonArrayKey)
        }
        val tracksList = ArrayList<MusicLibraryTrack>()
        jsonArray?.let {
            // A single item missing a required key throws JSONException, which fails the whole
            // page instead of skipping that item.
            tracksList.addAll((0 until it.length()).map { index ->
                val jsonObject = it.getJSONObject(index)
                jsonObject.deserializeMusicLibraryTrack()
                    .mapToMusicLibraryTrack(isFavorite)
            })
        }
        return MusicLibraryTracksData(tracks = tracksList, nextPage = nextPage)
    }

    /**
     * Uses the same wrapper handling as parseTracksResponse, but categories carry no next page; an
     * absent array yields an empty list.
     */
    private fun getCategoriesArray(response: ResponseBody?, jsonArrayKey: String): List<MusicLibraryPlaylistResponse> {
        return parseJSONResponse(response, jsonArrayKey)?.let { jsonArray ->
            (0 until jsonArray.length()).map { index ->
                val jsonObject = jsonArray.getJSONObject(index)
                jsonObject.deserializeMusicLibraryCategory()
            }
        } ?: listOf()
    }

    private fun parseJSONResponse(response: ResponseBody?, jsonArrayKey: String): JSONArray? {
        val json = JSONObject(requireNotNull(response).string())
        return if (json.has(KEY_RESULT)) {
            val resultObject = json.getObjectOrNull(KEY_RESULT)
            resultObject?.optJSONArray(jsonArrayKey)
        } else {
            json.optJSONArray(jsonArrayKey)
        }
    }
}

/**
 * Runs the block on Dispatchers.IO, so the blocking body read and the JSON parsing happen off the
 * calling thread. It then maps exceptions in catch order, and the first match wins: a Retrofit
 * HttpException for any non-success status becomes ClientError;
 * VideoEditorNetworkUnavailableException or ConnectException becomes ConnectionError; anything
 * else, including JSON and null-body errors, becomes Unknown.
 */
internal suspend fun <T> makeSafeApiCall(block: suspend () -> Result<T>): Result<T> {
    return withContext(Dispatchers.IO) {
        try {
            block()
        } catch (e: HttpException) {
            Result.Failure(TrackLoadingException.ClientError())
        } catch (e: VideoEditorNetworkUnavailableException) {
            Result.Failure(TrackLoadingException.ConnectionError())
        } catch (e: ConnectException) {
            Result.Failure(TrackLoadingException.ConnectionError())
        } catch (e: Exception) {
            Result.Failure(TrackLoadingException.Unknown())
        }
    }
}
