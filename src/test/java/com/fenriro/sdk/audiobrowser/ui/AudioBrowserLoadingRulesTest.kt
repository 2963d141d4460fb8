/*
 * Checks how fetchTrackStatus and fetchCategoryStatus turn a loader's Result into a LoadingStatus,
 * and how downloadTrackInternal passes a download on. The loader is built inline and returns a
 * fixed result, so the outcome depends only on that result and the filter text. A track ID is also
 * checked to stay stable when built twice from the same inputs. The download tests pass two
 * callbacks; the one that must not fire throws AssertionError and fails the test.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.app.Application
import android.net.Uri
import com.fenriro.sdk.audiobrowser.data.LoadingStatus
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.domain.TrackLoader
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.audiobrowser.ext.downloadTrackInternal
import com.fenriro.sdk.core.data.SortOrder
import com.fenriro.sdk.core.data.TrackType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The rules of the audio browser's loads and downloads. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AudioBrowserLoadingRulesTest {

    /**
     * Every loadTracks call returns the given result whatever its arguments, and loadCategories
     * always returns an empty list.
     */
    private fun loader(tracks: Result<List<DurationTrackData>>) = object : TrackLoader {
        override val hasCategories = false
        override suspend fun loadCategories(category: TrackCategory?, sortOder: SortOrder, filter: String?) =
            Result.Data(emptyList<TrackCategory>())

        override suspend fun loadTracks(
            category: TrackCategory?, type: TrackType, sortOrder: SortOrder, filter: String?, offset: Int, limit: Int
        ) = tracks
    }

    @Test
    fun emptyResultsBecomeErrorsThatTellNoMatchFromEmpty() = runBlocking {
        val empty = loader(Result.Data(emptyList()))
        // An empty list with a blank filter becomes EmptyLibrary, and with a filter
        // TracksNotFound, which tells an empty library from a search with no match.
        assertTrue((fetchTrackStatus(empty, null, "", 0, 0) as LoadingStatus.Error).error is TrackLoadingException.EmptyLibrary)
        assertTrue((fetchTrackStatus(empty, null, "rock", 0, 0) as LoadingStatus.Error).error is TrackLoadingException.TracksNotFound)
        val category = TrackCategory("1", "Calm", TrackCategory.Type.GROUPS, Uri.EMPTY)
        // Categories follow the same rule: a blank filter gives EmptyCategory, any other filter
        // gives CategoriesNotFound.
        assertTrue((fetchCategoryStatus(empty, category, "") as LoadingStatus.Error).error is TrackLoadingException.EmptyCategory)
        assertTrue((fetchCategoryStatus(empty, category, "x") as LoadingStatus.Error).error is TrackLoadingException.CategoriesNotFound)
        val failing = loader(Result.Failure(TrackLoadingException.ConnectionError()))
        // A loader Failure is not replaced: its exception comes back as the Error.
        assertTrue((fetchTrackStatus(failing, null, "", 0, 0) as LoadingStatus.Error).error is TrackLoadingException.ConnectionError)
    }

    @Test
    fun trackKeepsItsIdAcrossLoads() {
        val uri = Uri.parse("file:///music/a.mp3")
        // Two calls with the same name, URI and duration give equal ids, so the id comes from
        // these inputs.
        assertEquals(DurationTrackData.createLocal("a", uri, 1000).id, DurationTrackData.createLocal("a", uri, 1000).id)
    }

    @Test
    fun downloadHandsOnTheLocalCopyOrTheError() = runBlocking {
        val remote = DurationTrackData.createRemote("Track 1", Uri.parse("https://t/1.mp3"), 60_000)
        val names = mutableListOf<String>()
        // Records each file name it is asked for and always returns the same local URI.
        val ok = object : SdkDownloadManager {
            override suspend fun download(remoteUri: Uri, fileName: String): Result<Uri> {
                names += fileName
                return Result.Data(Uri.parse("file:///audio/1.mp3"))
            }
        }
        var local: DurationTrackData? = null
        ok.downloadTrackInternal(remote, "Calm", { local = it }, { throw AssertionError(it) })
        // The file name is the prefix, a space, then the track title: "Calm" and "Track 1" give
        // "Calm Track 1".
        assertEquals(listOf("Calm Track 1"), names)
        // The success callback receives a local track whose URI is the downloaded file, not the
        // remote one.
        assertEquals(TrackSource.LOCAL, local?.source)
        assertEquals(Uri.parse("file:///audio/1.mp3"), local?.uri)

        val failing = object : SdkDownloadManager {
            override suspend fun download(remoteUri: Uri, fileName: String) = Result.Failure(TrackLoadingException.ClientError())
        }
        var error: TrackLoadingException? = null
        // A failed download reaches only the error callback, with the manager's exception
        // unchanged.
        failing.downloadTrackInternal(remote, "", { throw AssertionError() }, { error = it })
        assertTrue(error is TrackLoadingException.ClientError)
    }
}
