/*
 * Serves a category tree and generated track lists from the Mubert API through the TrackLoader
 * contract. loadCategories must succeed first: it fetches a personal access token into mubertPAT,
 * then loads the category tree once and keeps it. loadTracks asks the service to generate a batch
 * of tracks for a leaf category, polls their status until every task is DONE, and appends the
 * results to an expiring per-category cache. If mubertPAT was never set, reading it throws, and
 * makeSafeApiCall turns that into an Unknown failure. makeSafeApiCall also turns HTTP,
 * connectivity and any other exceptions into Result.Failure values.
 */
package com.fenriro.sdk.audiobrowser.mubert

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import android.util.Log
import com.fenriro.sdk.audiobrowser.data.MubertApiConfig
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.ApiExceptionParser
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.Mapper
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.domain.TrackLoader
import com.fenriro.sdk.core.collection.ExpiringLruCache
import com.fenriro.sdk.core.collection.GenericTree
import com.fenriro.sdk.core.data.SortOrder
import com.fenriro.sdk.core.data.TrackType
import com.fenriro.sdk.core.exception.VideoEditorNetworkUnavailableException
import com.fenriro.sdk.core.ext.get
import com.fenriro.sdk.core.ext.put
import com.fenriro.sdk.core.ext.search
import java.net.ConnectException
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Implementation of [TrackLoader] for Mubert api.
 */
class MubertTrackLoader(
    private val context: Context,
    private val mubertApiService: MubertApiService,
    private val mubertApiConfig: MubertApiConfig,
    private val getPlayMusicMapper: Mapper<GetPlayMusicResponse, GenericTree<TrackCategory>>,
    private val requestTrackMapper: Mapper<RequestTrackResponse, List<GenerateTrackTask>>,
    private val trackStatusMapper: Mapper<TrackStatusResponse, List<GenerateTrackTask>>,
    private val apiExceptionParser: ApiExceptionParser,
) : TrackLoader {

    /**
     * Set on the first successful loadCategories and never reloaded; after a failure it stays
     * uninitialized, so the next call tries again.
     */
    private lateinit var categoriesTree: GenericTree<TrackCategory>
    /**
     * Keyed by the leaf category; built with MAX_CACHED_GROUPS (10) and TRACK_EXPIRATION_TIME_MS
     * (10 minutes).
     */
    private var trackListCache: ExpiringLruCache<TrackCategory, List<DurationTrackData>> =
        ExpiringLruCache(MAX_CACHED_GROUPS, TRACK_EXPIRATION_TIME_MS)
    /**
     * Written by getMubertPAT on every category load; if the response carries no pat, it is stored
     * as the empty string.
     */
    private lateinit var mubertPAT: String

    override val hasCategories: Boolean
        get() = true

    /**
     * sortOder is ignored. A null category returns the root's grandchildren, two levels down. A
     * category that is not found in the tree yields an empty list rather than a failure.
     */
    override suspend fun loadCategories(
        category: TrackCategory?,
        sortOder: SortOrder,
        filter: String?
    ): Result<List<TrackCategory>> = withContext(Dispatchers.IO) {
        if (!::categoriesTree.isInitialized) {
            categoriesTree = when (val result = loadCategoriesInternal()) {
                is Result.Failure -> return@withContext result
                is Result.Data -> result.data
            }
        }
        val children = if (category == null) {
            // For example, a root with groups A and B, each holding two categories, returns those
            // four categories.
            categoriesTree.root.children.flatMap { it.children }
        } else {
            categoriesTree.find(category)?.children
        }
        Result.Data(
            children?.map { it.data }.orEmpty().filter { it.title.search(filter) }
        )
    }

    /**
     * type, sortOder and limit are ignored, and the whole cached list is returned rather than a
     * page. A null category fails with Unknown before any network call.
     */
    override suspend fun loadTracks(
        category: TrackCategory?,
        type: TrackType,
        sortOder: SortOrder,
        filter: String?,
        offset: Int,
        limit: Int,
    ): Result<List<DurationTrackData>> =
        withContext(Dispatchers.IO) {
            if (category == null) {
                return@withContext Result.Failure(TrackLoadingException.Unknown())
            }

            // Reload when paging further or when nothing is cached yet
            if (offset > 0 || trackListCache.get(category).isNullOrEmpty()) {
                when (val result = loadTracksInternal(category)) {
                    is Result.Failure -> return@withContext result
                    is Result.Data -> {
                        // Stores the merged list, old tracks plus the new batch, because
                        // loadTracksInternal already prepends the cached entries.
                        trackListCache[category] = result.data
                    }
                }
            }

            val data = trackListCache.get(category).orEmpty()
            // The title filter is applied on read only; the cache keeps the unfiltered list.
            Result.Data(data = data.filter { it.title.search(filter) })
        }

    /**
     * Runs generate, then poll, then merge inside one makeSafeApiCall, so exceptions from the
     * status polling also become Failure values here.
     */
    private suspend fun loadTracksInternal(category: TrackCategory?): Result<List<DurationTrackData>> =
        makeSafeApiCall {
            if (category == null) {
                return@makeSafeApiCall Result.Failure(TrackLoadingException.Unknown())
            }

            val start = SystemClock.elapsedRealtime()
            val generatedTracksResult = generateTracks(category)

            Log.d(LOG_TAG, "Generate tracks. Time = ${SystemClock.elapsedRealtime() - start} ms")

            if (generatedTracksResult is Result.Failure) {
                return@makeSafeApiCall Result.Failure(generatedTracksResult.exception)
            }
            val generatedTracks = waitForTracksGenerated(generatedTracksResult)

            return@makeSafeApiCall when (generatedTracks) {
                is Result.Data -> {
                    if (generatedTracks.data.isEmpty()) {
                        return@makeSafeApiCall Result.Failure(TrackLoadingException.EmptyCategory())
                    }
                    // The cached list is copied so that the new tracks are appended to its
                    // existing entries.
                    var trackList = trackListCache.get(category)?.toMutableList() ?: mutableListOf()

                    // mapIndexed runs before addAll, so trackList.size is the old size: with 3
                    // cached tracks and 2 new ones, the titles are "Track 4" and "Track 5".
                    trackList.addAll(generatedTracks.data.mapIndexed { index, task ->
                        DurationTrackData.createRemote(
                            title = "Track ${trackList.size + index + 1}",
                            playbackUri = Uri.parse(task.url),
                            duration = TimeUnit.SECONDS.toMillis(mubertApiConfig.generatedTrackDurationSec.toLong())
                        )
                    })

                    Log.d(LOG_TAG, "Tracks ${trackList.size} loaded. Time = ${SystemClock.elapsedRealtime() - start} ms")

                    Result.Data(trackList)
                }
                is Result.Failure -> Result.Failure(generatedTracks.exception)
            }
        }

    /**
     * Precondition: the argument is Result.Data, otherwise the cast throws; the caller returns
     * early on Failure. When the first response already has all tasks DONE, no status call is
     * made.
     */
    private suspend fun waitForTracksGenerated(
        generatedTracksResult: Result<List<GenerateTrackTask>>
    ): Result<List<GenerateTrackTask>> {
        generatedTracksResult as Result.Data<List<GenerateTrackTask>>
        val trackIds = generatedTracksResult.data.map { it.id }

        if (generatingTracksComplete(generatedTracksResult.data)) {
            return Result.Data(generatedTracksResult.data)
        } else {
            var checkedTracks = emptyList<GenerateTrackTask>()
            val pollStart = SystemClock.elapsedRealtime()
            // Try to check tracks status
            var trackStatusResult = checkTracksStatus(trackIds.toHashSet())

            // Polls every CHECK_STATUS_DELAY ms for at most TRACK_EXPIRATION_TIME_MS. The loop ends
            // when every requested task is DONE, a status call returns Failure, or that time has
            // passed; a thrown exception leaves through makeSafeApiCall.
            while (true) {
                when (trackStatusResult) {
                    is Result.Failure -> {
                        return Result.Failure(trackStatusResult.exception)
                    }
                    is Result.Data -> {
                        // The status response is matched to the requested tasks by id; tasks with
                        // other ids are dropped.
                        checkedTracks = trackStatusResult.data.filter { trackIds.contains(it.id) }
                    }
                }

                // An empty checkedTracks counts as complete, because all() on an empty list is
                // true; the caller then reports EmptyCategory.
                val successfullyGenerated = generatingTracksComplete(checkedTracks)
                if (!successfullyGenerated) {
                    // Wait timeout
                    delay(CHECK_STATUS_DELAY)
                }

                if (successfullyGenerated) {
                    return Result.Data(checkedTracks)
                } else if (SystemClock.elapsedRealtime() - pollStart > TRACK_EXPIRATION_TIME_MS) {
                    return Result.Failure(TrackLoadingException.Unknown())
                } else {
                    // Check again
                    trackStatusResult = checkTracksStatus(trackIds.toHashSet())
                }
            }
        }
    }

    /**
     * True for an empty list.
     */
    private fun generatingTracksComplete(checkedTracks: List<GenerateTrackTask>) =
        checkedTracks.all { it.status == GenerateStatus.DONE }

    /**
     * The specific catches must come before Exception, otherwise they would never be reached. An
     * HTTP error keeps its status code and message for apiExceptionParser, and both network
     * exception types map to ConnectionError.
     */
    private suspend fun <T> makeSafeApiCall(block: suspend () -> Result<T>): Result<T> =
        withContext(Dispatchers.IO) {
            try {
                return@withContext block()
            } catch (e: HttpException) {
                return@withContext Result.Failure(apiExceptionParser.parse(ApiException(e.code(), e.message())))
            } catch (ignore: VideoEditorNetworkUnavailableException) {
                return@withContext Result.Failure(TrackLoadingException.ConnectionError())
            } catch (ignore: ConnectException) {
                return@withContext Result.Failure(TrackLoadingException.ConnectionError())
            } catch (e: Exception) {
                return@withContext Result.Failure(TrackLoadingException.Unknown())
            }
        }

    /**
     * A new token is requested before every channel load, and it replaces the previous mubertPAT.
     */
    private suspend fun loadCategoriesInternal(): Result<GenericTree<TrackCategory>> =
        makeSafeApiCall {
            getMubertPAT()
            val params = GetPlayMusicRequestParams(params = BaseParams(mubertPAT = mubertPAT))
            val start = SystemClock.elapsedRealtime()
            val result = mubertApiService.mubertApi.loadChannels(params)

            Log.d(LOG_TAG, "Categories loaded. Time = ${SystemClock.elapsedRealtime() - start} ms")

            return@makeSafeApiCall getPlayMusicMapper.map(result)
        }

    /**
     * require throws IllegalArgumentException for any category that is not of type TRACKS. The
     * caller's makeSafeApiCall reports that as Unknown.
     */
    private suspend fun generateTracks(category: TrackCategory?): Result<List<GenerateTrackTask>> =
        withContext(Dispatchers.IO) {
            require(category?.type == TrackCategory.Type.TRACKS)
            val categoryParent = category.getParentByType(TrackCategory.Type.CATEGORY)
            val groupParent = category.getParentByType(TrackCategory.Type.GROUPS)
            val categoryId = categoryParent?.id
            val groupId = groupParent?.id
            val trackId = category.id
            // For example, parent ids 1 and 2 with track id 3 give "1.2.3"; a missing parent puts
            // "null" in its place.
            val playlist = "$categoryId.$groupId.$trackId"

            Log.d(
                LOG_TAG,
                "Generate tracks: " +
                        "category = ${categoryParent?.title}, " +
                        "group = ${groupParent?.title}, " +
                        "playlist = $playlist, " +
                        "duration = ${mubertApiConfig.generatedTrackDurationSec}"
            )

            // Numeric config values are sent as strings.
            val params = RequestTrackParams(
                mubertPAT = mubertPAT,
                playlist = playlist,
                duration = mubertApiConfig.generatedTrackDurationSec.toString(),
                format = mubertApiConfig.generatedTrackFormat,
                intencity = mubertApiConfig.generatedTrackIntencity,
                bitrate = mubertApiConfig.generateTrackBitrate.toString(),
                tracksCount = mubertApiConfig.generatedTracksAmount.toString()
            )
            val requestBody = RequestTrackRequestParams(params = params)
            val start = SystemClock.elapsedRealtime()
            val response = requestTracks(requestBody)

            Log.d(
                LOG_TAG,
                "Request tracks : tracks number = ${mubertApiConfig.generatedTracksAmount}, time = ${SystemClock.elapsedRealtime() - start} ms"
            )

            return@withContext requestTrackMapper.map(response)
        }

    /**
     * The generation request itself throws on error; the caller lets it propagate to
     * makeSafeApiCall.
     */
    private suspend fun requestTracks(requestBody: RequestTrackRequestParams): RequestTrackResponse =
        coroutineScope {
            withContext(Dispatchers.IO) { mubertApiService.mubertApi.requestTracks(requestBody) }
        }

    /**
     * Requires the stored device id, so the shared preference is read or created first.
     */
    private suspend fun getMubertPAT() {
        val params = GetPATRequest.GetPatRequestParams(
            params = GetPATRequest.RequestPATParams(
                customId = getUUID(),
                license = mubertApiConfig.mubertLicence,
                token = mubertApiConfig.mubertToken
            )
        )
        val result = mubertApiService.mubertApi.getPAT(params)
        mubertPAT = result.data?.pat.orEmpty()
    }

    /**
     * Keeps one id per installation in the "mubert_settings" preferences; the first call stores a
     * random UUID with its hyphens removed, 32 hex characters.
     */
    private fun getUUID(): String {
        val sharedPreferences = context.getSharedPreferences("mubert_settings", Context.MODE_PRIVATE)

        if (sharedPreferences.contains(KEY_MUBERT_ID)) {
            return sharedPreferences.get(KEY_MUBERT_ID, "")
        }

        val uuid = UUID.randomUUID().toString().replace("-", "")
        sharedPreferences.put(KEY_MUBERT_ID, uuid)

        return uuid
    }

    /**
     * The request sends only the token, not the ids; requestedTrackIds serve only the debug log.
     * Exceptions are not caught here.
     */
    private suspend fun checkTracksStatus(requestedTrackIds: Set<String>): Result<List<GenerateTrackTask>> {
        val start = SystemClock.elapsedRealtime()
        val baseParams = BaseParams(mubertPAT = mubertPAT)
        val params = TrackStatusRequestParams(params = baseParams)
        return withContext(Dispatchers.IO) {
            val result =
                mubertApiService.mubertApi.getTrackStatus(params)
            Log.d(
                LOG_TAG,
                "Check tracks status. Time = ${SystemClock.elapsedRealtime() - start} ms; response = [${
                    result.debugInfo(
                        requestedTrackIds
                    )
                }]"
            )
            trackStatusMapper.map(result)
        } // exception handled on call side
    }


    companion object {
        private const val LOG_TAG = "MubertTrackLoader"
        /**
         * Interval between status polls; with the 10 minute limit, one batch can take up to about
         * 1200 polls.
         */
        private const val CHECK_STATUS_DELAY = 500L
        private const val MAX_CACHED_GROUPS = 10
        private const val KEY_MUBERT_ID = "KEY_MUBERT_ID"

        /**
         * Used both as the cache lifetime and as the polling time limit in waitForTracksGenerated.
         */
        private val TRACK_EXPIRATION_TIME_MS = TimeUnit.MINUTES.toMillis(10)
    }
}
