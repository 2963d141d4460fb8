/*
 * Drives AudioBrowserViewModel in its REMOTE set-up against the server that MubertStandIn starts,
 * with a real MubertTrackLoader for listing and a real MubertDownloader writing into a temporary
 * directory. The local loader, player, track holder, connection manager and validator are inline
 * objects that return fixed answers. Each test waits on currentStateData by idling the Robolectric
 * main looper in a loop with a 30-second deadline. The first test walks from the groups to one
 * channel's generated tracks and downloads one of them; the second checks that a search filters
 * the groups.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Looper
import androidx.core.net.toFile
import androidx.lifecycle.MutableLiveData
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.audiobrowser.data.AudioBrowserConfig
import com.fenriro.sdk.audiobrowser.data.BrowserTrackData
import com.fenriro.sdk.audiobrowser.data.ContentData
import com.fenriro.sdk.audiobrowser.data.LoadingStatus
import com.fenriro.sdk.audiobrowser.data.MubertApiConfig
import com.fenriro.sdk.audiobrowser.data.MubertApiExceptionParser
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.GetPlayMusicMapper
import com.fenriro.sdk.audiobrowser.domain.MubertDownloader
import com.fenriro.sdk.audiobrowser.domain.RequestTracksMapper
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.domain.TrackLoader
import com.fenriro.sdk.audiobrowser.domain.TrackStatusResultMapper
import com.fenriro.sdk.audiobrowser.mubert.MubertApiService
import com.fenriro.sdk.audiobrowser.mubert.MubertTrackLoader
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.ConnectionState
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.MediaSessionStorageProvider
import com.fenriro.sdk.core.data.SortOrder
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.TrackType
import com.fenriro.sdk.stubs.mubert.MubertStandIn
import fakes.only
import fakes.waitFor
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.Interceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Job AU1: the audio browser lists the generated catalogue's groups, opens one and one of its
 * channels, whose tracks Mubert's loader has made; a track is downloaded and comes back as a local
 * track. Mubert is its stand-in on this machine (MubertStandIn, named by fenriro.mubertUrl).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AudioBrowserViewModelTest {

    /**
     * Field initialisers run top to bottom, so the property already holds the server's base URL
     * when service is built below; stopMubert clears it after each test.
     */
    private val mubert = MubertStandIn.start().also { System.setProperty(MubertApiService.MUBERT_URL_PROPERTY, it.baseUrl) }
    /**
     * A new temporary directory for each test instance; the first test asserts that the downloaded
     * file lands directly in it.
     */
    private val audioDir: File = Files.createTempDirectory("audio").toFile()
    /**
     * The interceptor passes every request on unchanged.
     */
    private val service = MubertApiService(Interceptor { it.proceed(it.request()) })
    private val errors = MubertApiExceptionParser()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Categories always fail with Unknown and track lists are always empty, so every category or
     * track the tests see comes from the Mubert loader.
     */
    private val library = object : TrackLoader {
        override val hasCategories = false
        override suspend fun loadCategories(category: TrackCategory?, sortOder: SortOrder, filter: String?) =
            Result.Failure(TrackLoadingException.Unknown())

        override suspend fun loadTracks(
            category: TrackCategory?, type: TrackType, sortOrder: SortOrder, filter: String?, offset: Int, limit: Int
        ) = Result.Data(emptyList<DurationTrackData>())
    }

    /**
     * Holds no track, is never playing and ignores every call, so listing and downloading run
     * without audio playback.
     */
    private val player = object : AudioPlayer {
        override fun hasTrack() = false
        override val isPlaying = false
        override fun prepareTrack(uri: Uri) = Unit
        override fun play(repeat: Boolean, fromMs: Long) = Unit
        override fun playRangeInLoop(fromMs: Long, end: Long) = Unit
        override fun pause() = Unit
        override fun seekTo(positionMs: Long) = Unit
        override fun repeat(flag: Boolean) = Unit
        override fun setSpeed(speed: Float) = Unit
        override fun setVolume(trackVolume: Float) = Unit
        override fun reset(stop: Boolean) = Unit
        override fun setPositionUpdateListener(listener: (Long) -> Unit) = Unit
        override fun removePositionUpdateListener() = Unit
        override fun release() = Unit
    }

    /**
     * MubertApiConfig asks for 2 generated tracks of 5 seconds each, which the first test reads
     * back as two 5_000 ms entries. The downloader's DraftManager is built with only from
     * getStorageProvider and getAudioDir over audioDir, the directory where the first test expects
     * the download.
     */
    private val viewModel = AudioBrowserViewModel(
        remoteTrackLoader = MubertTrackLoader(
            context, service, MubertApiConfig(generatedTrackDurationSec = 5, generatedTracksAmount = 2),
            GetPlayMusicMapper(errors, context), RequestTracksMapper(errors), TrackStatusResultMapper(errors), errors
        ),
        localTrackLoader = library,
        audioPlayer = player,
        sdkDownloadManager = MubertDownloader(
            service, only(DraftManager::class.java, "getStorageProvider", only(MediaSessionStorageProvider::class.java, "getAudioDir", audioDir)), errors
        ),
        audioTrackHolder = object : AudioTrackHolder {
            override var audioTrack: TrackData? = null
            override val audioTrackData = MutableLiveData<TrackData?>()
        },
        connectionManager = object : ConnectionManager {
            // The flow starts at CONNECTED, and neither test changes it.
            override val hasConnection = MutableStateFlow(ConnectionState.CONNECTED)
            override fun startListenConnectionChanges() = Unit
            override fun stopListenConnectionChanges() = Unit
        },
        trackDataValidator = object : TrackDataValidator {
            // Every track passes validation, whatever the minimum duration asked for.
            override fun validateByUri(uri: Uri, minDurationMs: Long) = TrackDataValidationResult.ACCEPTABLE
        },
        durationFormatter = DurationFormatter(),
        audioBrowserConfig = AudioBrowserConfig.REMOTE
    )

    @After
    fun stopMubert() {
        // Clearing the property here means a later test does not reach this test's closed server.
        System.clearProperty(MubertApiService.MUBERT_URL_PROPERTY)
        mubert.close()
    }

    /**
     * Idles the main looper and reads the loading status every 20 ms until predicate holds or 30
     * seconds pass. On time-out it returns the last status without failing, so the caller's cast
     * or assertion reports the failure.
     */
    private fun awaitStatus(predicate: (LoadingStatus?) -> Boolean): LoadingStatus? {
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            val status = viewModel.currentStateData.value?.loadingStatus
            if (predicate(status)) return status
            Thread.sleep(20)
        }
        return viewModel.currentStateData.value?.loadingStatus
    }

    /**
     * First entry of a Success list, or null when the status is of another kind or the list is
     * empty.
     */
    private fun LoadingStatus?.first() = (this as? LoadingStatus.Success)?.trackList?.firstOrNull()

    @Test
    fun groupsThenChannelsThenGeneratedTracksThenDownloadedLocalTrack() {
        // The first Success after start-up is the top level: the group categories, Moods then
        // Genres.
        val groups = awaitStatus { it is LoadingStatus.Success } as LoadingStatus.Success
        assertEquals(listOf("Moods", "Genres"), groups.trackList.map { (it as BrowserTrackData.Category).trackCategory.title })

        viewModel.openCategory(groups.trackList.first() as BrowserTrackData.Category)
        // Waits for a list whose first entry is the channel Calm, which tells the opened group's
        // list apart from the groups list still in place.
        val calm = awaitStatus { (it.first() as? BrowserTrackData.Category)?.trackCategory?.title == "Calm" }.first()
        viewModel.openCategory(calm as BrowserTrackData.Category)
        // The channel is open once its first entry is a Track rather than a Category; contentData
        // then names that channel.
        val tracks = awaitStatus { it.first() is BrowserTrackData.Track } as LoadingStatus.Success
        assertEquals(ContentData.Tracks(calm.trackCategory), viewModel.currentStateData.value?.contentData)
        val generated = tracks.trackList.map { (it as BrowserTrackData.Track).durationTrackData }
        // generatedTracksAmount = 2 gives two entries, and generatedTrackDurationSec = 5 gives 5 ×
        // 1000 = 5_000 ms for each.
        assertEquals(listOf("Track 1" to 5_000L, "Track 2" to 5_000L), generated.map { it.title to it.durationMs })

        // Downloads the first generated track, then polls like awaitStatus until downloadedTrack
        // is set or 30 seconds pass.
        viewModel.downloadTrack(BrowserTrackData.Track(generated.first(), isSelected = false, isPlaying = false))
        val deadline = System.currentTimeMillis() + 30_000
        while (viewModel.currentStateData.value?.downloadedTrack == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val downloaded = viewModel.currentStateData.value?.downloadedTrack
        // The downloaded URI is a file URI directly inside audioDir, holding more than 1_000
        // bytes, and its source is LOCAL.
        assertEquals(audioDir, downloaded?.uri?.toFile()?.parentFile)
        assertTrue(downloaded!!.uri.toFile().length() > 1_000)
        assertTrue(downloaded.source == com.fenriro.sdk.audiobrowser.domain.TrackSource.LOCAL)
    }

    @Test
    fun aSearchOnTheGroupsListsTheGroupsThatMatch() {
        // The search starts only once the groups are listed, so it filters the groups.
        awaitStatus { it is LoadingStatus.Success }

        // Moo matches Moods and not Genres, so a single group is expected.
        viewModel.performSearch("Moo")

        // The query waits out its debounce on the main looper, whose clock waitFor moves on.
        waitFor {
            (viewModel.currentStateData.value?.loadingStatus as? LoadingStatus.Success)?.trackList
                ?.map { (it as BrowserTrackData.Category).trackCategory.title } == listOf("Moods")
        }
    }
}
