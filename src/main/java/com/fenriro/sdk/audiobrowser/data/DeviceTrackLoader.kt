/*
 * Loads the device's audio tracks from two sources and merges them into one cached list. The first
 * source is the audio files under the draft manager's audio directory, where each file's duration
 * is extracted. The second is the music rows of the external MediaStore. loadTracks rebuilds the
 * cache only when an observer has flagged a change or a different sort order is asked for;
 * otherwise it filters the cached list by title. requestUpdates installs a content observer and a
 * file observer that set that flag, and cancelUpdateListener removes them again.
 */
package com.fenriro.sdk.audiobrowser.data

import android.annotation.SuppressLint
import android.content.Context
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.FileObserver
import android.provider.MediaStore
import android.util.Log
import androidx.core.net.toUri
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.domain.TrackLoader
import com.fenriro.sdk.core.SupportedMediaResourceType
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.FileObserverFactory
import com.fenriro.sdk.core.data.SortOrder
import com.fenriro.sdk.core.data.TrackType
import com.fenriro.sdk.core.ext.search
import com.fenriro.sdk.core.media.DurationExtractor
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DeviceTrackLoader(
    private val context: Context,
    private val draftManager: DraftManager,
    internal val audioDurationExtractor: DurationExtractor
) : TrackLoader {

    /**
     * Kept so that cancelUpdateListener can unregister them; both are null while no updates are
     * requested.
     */
    private var contentObserver: ContentObserver? = null
    private var audioDirFileObserver: FileObserver? = null

    /**
     * The MediaStore columns that toDurationTrackData reads back from each cursor row.
     */
    @SuppressLint("InlinedApi")
    private val projections = arrayOf(
        MediaStore.Audio.Media.DISPLAY_NAME,
        MediaStore.Audio.Media.DATA,
        INDEX_TRACK_ARTIST,
        INDEX_TRACK_DURATION,
        INDEX_TRACK_DATE,
    )

    /**
     * The last loaded result of each source, plus their merged, de-duplicated list that loadTracks
     * serves from.
     */
    private var mediaProviderTrackList = emptyList<DurationTrackData>()
    private var audioDirTrackList = emptyList<DurationTrackData>()
    private var recentTrackList = emptyList<DurationTrackData>()

    // Instead of reloading cache tracks every time when filtering we'll reload it only when some changes appeared
    internal var shouldReloadTrackList = true
    /**
     * The sort order of the last MediaStore query, compared on each loadTracks call to decide
     * whether a reload is needed.
     */
    private var loadedSortOrder: SortOrder? = null

    /**
     * Appends the SortOrder's string form to the date-added column; NONE gives null, which leaves
     * the row order to the provider.
     */
    private fun getSortedOrderFromFilter(sortOrder: SortOrder): String? =
        if (sortOrder != SortOrder.NONE) "$INDEX_TRACK_DATE $sortOrder" else null

    /**
     * Walks the directory recursively and keeps only files whose name maps to AUDIO. A file whose
     * duration extraction throws IllegalArgumentException or IOException is logged and dropped;
     * any other exception reaches the catch in loadTracks.
     */
    private suspend fun loadTracksFromAudioDir(): List<DurationTrackData> {
        return withContext(Dispatchers.IO) {
            draftManager.getStorageProvider().audioDir
                .walk()
                .filter { f -> SupportedMediaResourceType.findType(f.name) == SupportedMediaResourceType.AUDIO }
                .mapNotNull { f ->
                    try {
                        DurationTrackData.createLocal(
                            name = f.nameWithoutExtension,
                            uri = f.toUri(),
                            durationMillis = audioDurationExtractor.extractDurationMilliSec(f.path)
                        )
                    } catch (e: IllegalArgumentException) {
                        Log.w(TAG, "DurationExtractor exception: ${e.message}")
                        null
                    } catch (e: IOException) {
                        Log.w(TAG, "DurationExtractor exception: ${e.message}")
                        null
                    }
                }.toList()
        }
    }

    private suspend fun loadTracksFromDevice(sortOrder: SortOrder): List<DurationTrackData> =
        withContext(Dispatchers.IO) {
            // A null cursor from the resolver yields an empty list instead of an error.
            val cursor = context.contentResolver.query(
                INDEX_CONTENT_URI,
                projections,
                CONTENT_SELECTION,
                null,
                getSortedOrderFromFilter(sortOrder),
            ) ?: return@withContext emptyList()

            // Walks the cursor row by row until it is exhausted
            val tracks = try {
                // Each element is the same cursor object. This works because a sequence maps each
                // element before generating the next, so every row is converted before moveToNext
                // advances.
                generateSequence { if (cursor.moveToNext()) cursor else null }
                    .map { cursor ->
                        cursor.toDurationTrackData()
                    }
                    .toList()
            } finally {
                // Closes the cursor even if converting a row throws.
                cursor.close()
            }
            tracks
        }

    internal fun Cursor.toDurationTrackData(): DurationTrackData {
        val path = "file://${getString(getColumnIndex(INDEX_TRACK_DATA))}"
        val name = getString(getColumnIndex(INDEX_TRACK_DISPLAY_NAME))
        val artistIndex = getColumnIndex(INDEX_TRACK_ARTIST)
        val author = if (isNull(artistIndex)) null else getString(artistIndex)
        return DurationTrackData.createLocal(
            name = name,
            uri = Uri.parse(path),
            durationMillis = getLong(getColumnIndex(INDEX_TRACK_DURATION)),
            author = author
        )
    }

    /**
     * Both observers set the reload flag only when the callback returns true; the next loadTracks
     * call then does the reload.
     */
    override fun requestUpdates(onNewDataAvailable: () -> Boolean) {
        val mediaObserver = object : ContentObserver(null) {
            // Also reacts to changes this process itself makes to the media store.
            override fun deliverSelfNotifications() = true

            override fun onChange(selfChange: Boolean) {
                if (onNewDataAvailable()) {
                    shouldReloadTrackList = true
                }
            }
        }

        context.contentResolver
            .registerContentObserver(INDEX_CONTENT_URI, true, mediaObserver)

        // Watches only for completed writes and deletions in the audio directory.
        val localAudioObserver = FileObserverFactory.createInstance(
            path = draftManager.getStorageProvider().audioDir,
            eventMask = FileObserver.CLOSE_WRITE or FileObserver.DELETE
        ) { _, _ ->
            if (onNewDataAvailable()) {
                shouldReloadTrackList = true
            }
        }
        localAudioObserver.startWatching()

        contentObserver = mediaObserver
        audioDirFileObserver = localAudioObserver
    }

    /**
     * Does nothing for an observer that is already null, so repeated calls have no effect.
     */
    override fun cancelUpdateListener() {
        contentObserver?.let {
            context.contentResolver.unregisterContentObserver(it)
        }
        contentObserver = null

        audioDirFileObserver?.stopWatching()
        audioDirFileObserver = null
    }

    /**
     * This loader has no categories, so loadCategories always throws.
     */
    override val hasCategories: Boolean
        get() = false

    override suspend fun loadCategories(
        category: TrackCategory?,
        sortOder: SortOrder,
        filter: String?
    ) = throw UnsupportedOperationException("${DeviceTrackLoader::class.java.name} has no categories")

    override suspend fun loadTracks(
        category: TrackCategory?,
        type: TrackType,
        sortOrder: SortOrder,
        filter: String?,
        @androidx.annotation.IntRange(from = 0) offset: Int,
        @androidx.annotation.IntRange(from = 1) limit: Int
    ): Result<List<DurationTrackData>> {
        return try {
            // Both sources are reloaded after an observer has set the flag or when another sortOrder
            // is asked for; later calls with the same order reuse the cached list.
            if (shouldReloadTrackList || sortOrder != loadedSortOrder) {
                audioDirTrackList = loadTracksFromAudioDir()
                mediaProviderTrackList = loadTracksFromDevice(sortOrder)
                loadedSortOrder = sortOrder
                // Audio-directory tracks come first, so when both sources give an equal URI,
                // distinctBy keeps the audio-directory entry. For example, 3 directory tracks plus
                // 10 MediaStore rows, one of them sharing a URI, give 12 tracks.
                recentTrackList = (audioDirTrackList + mediaProviderTrackList).distinctBy { track -> track.uri }
                // Cleared only after both loads succeed, so if one throws, the flag stays set and
                // the next call tries again.
                shouldReloadTrackList = false
            }

            // The title filter runs on every call against the cached list and never triggers a
            // reload.
            Result.Data(recentTrackList.filter { track -> track.title.search(filter) })
        } catch (e: Throwable) {
            Log.w(TAG, e)
            // Any failure is logged and reported as TrackLoadingException.Unknown rather than
            // thrown.
            Result.Failure(TrackLoadingException.Unknown())
        }
    }

    companion object {
        private val INDEX_CONTENT_URI: Uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI

        // audio only tracks content selection
        private const val CONTENT_SELECTION = MediaStore.Audio.Media.IS_MUSIC + " != 0"

        /**
         * These constants hold MediaStore column names; they are used both in the projection and
         * for the column lookups.
         */
        @Suppress("InlinedApi")
        private const val INDEX_TRACK_ARTIST =
            MediaStore.Audio.Media.ARTIST

        @Suppress("InlinedApi")
        private const val INDEX_TRACK_DATE =
            MediaStore.Audio.Media.DATE_ADDED

        @Suppress("InlinedApi")
        private const val INDEX_TRACK_DISPLAY_NAME =
            MediaStore.Audio.Media.DISPLAY_NAME

        @Suppress("InlinedApi")
        private const val INDEX_TRACK_DATA =
            MediaStore.Audio.Media.DATA

        @Suppress("InlinedApi")
        private const val INDEX_TRACK_DURATION =
            MediaStore.Audio.Media.DURATION

        private const val TAG = "DeviceTrackLoader"
    }
}
