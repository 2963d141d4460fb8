package com.fenriro.sdk.audiobrowser.ui

import android.app.Application
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.audiobrowser.data.AudioBrowserConfig
import com.fenriro.sdk.audiobrowser.data.BrowserTrackData
import com.fenriro.sdk.audiobrowser.data.ContentData
import com.fenriro.sdk.audiobrowser.data.LoadingStatus
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.domain.TrackLoader
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.ConnectionState
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.SortOrder
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.TrackType
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Job AU1: the audio browser lists the remote catalogue's categories, opens one and lists its
 * tracks; a remote track is downloaded and comes back as a local track. The remote catalogue is a
 * loader in this test (its server can't be had).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AudioBrowserViewModelTest {

    private val group = TrackCategory("2", "Moods", TrackCategory.Type.GROUPS, Uri.EMPTY)
    private val channel = TrackCategory("3", "Calm", TrackCategory.Type.TRACKS, Uri.EMPTY, parent = group)
    private val remoteTrack = DurationTrackData.createRemote("Track 1", Uri.parse("https://tracks.test/1.mp3"), 60_000)

    private val catalogue = object : TrackLoader {
        override val hasCategories = true
        override suspend fun loadCategories(category: TrackCategory?, sortOder: SortOrder, filter: String?) =
            Result.Data(if (category == null) listOf(group) else listOf(channel))

        override suspend fun loadTracks(
            category: TrackCategory?, type: TrackType, sortOrder: SortOrder, filter: String?, offset: Int, limit: Int
        ) = Result.Data(if (category == channel) listOf(remoteTrack) else emptyList())
    }

    private val library = object : TrackLoader {
        override val hasCategories = false
        override suspend fun loadCategories(category: TrackCategory?, sortOder: SortOrder, filter: String?) =
            Result.Failure(TrackLoadingException.Unknown())

        override suspend fun loadTracks(
            category: TrackCategory?, type: TrackType, sortOrder: SortOrder, filter: String?, offset: Int, limit: Int
        ) = Result.Data(emptyList<DurationTrackData>())
    }

    private val localCopy = Uri.parse("file:///audio/Calm%20Track%201.mp3")
    private val downloads = object : SdkDownloadManager {
        override suspend fun download(remoteUri: Uri, fileName: String) = Result.Data(localCopy)
    }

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

    private val viewModel = AudioBrowserViewModel(
        remoteTrackLoader = catalogue,
        localTrackLoader = library,
        audioPlayer = player,
        sdkDownloadManager = downloads,
        audioTrackHolder = object : AudioTrackHolder {
            override var audioTrack: TrackData? = null
            override val audioTrackData = MutableLiveData<TrackData?>()
        },
        connectionManager = object : ConnectionManager {
            override val hasConnection = MutableStateFlow(ConnectionState.CONNECTED)
            override fun startListenConnectionChanges() = Unit
            override fun stopListenConnectionChanges() = Unit
        },
        trackDataValidator = object : TrackDataValidator {
            override fun validateByUri(uri: Uri, minDurationMs: Long) = TrackDataValidationResult.ACCEPTABLE
        },
        durationFormatter = DurationFormatter(),
        audioBrowserConfig = AudioBrowserConfig.REMOTE
    )

    private fun awaitStatus(predicate: (LoadingStatus?) -> Boolean): LoadingStatus? {
        val deadline = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            val status = viewModel.currentStateData.value?.loadingStatus
            if (predicate(status)) return status
            Thread.sleep(20)
        }
        return viewModel.currentStateData.value?.loadingStatus
    }

    @Test
    fun categoriesThenTracksThenDownloadedLocalTrack() {
        val categories = awaitStatus { it is LoadingStatus.Success } as LoadingStatus.Success
        assertEquals(listOf(BrowserTrackData.Category(group)), categories.trackList)

        viewModel.openCategory(BrowserTrackData.Category(channel))
        val tracks = awaitStatus { (it as? LoadingStatus.Success)?.trackList?.firstOrNull() is BrowserTrackData.Track }
        assertEquals(ContentData.Tracks(channel), viewModel.currentStateData.value?.contentData)
        assertEquals(remoteTrack, ((tracks as LoadingStatus.Success).trackList.single() as BrowserTrackData.Track).durationTrackData)

        viewModel.downloadTrack(BrowserTrackData.Track(remoteTrack, isSelected = false, isPlaying = false))
        val deadline = System.currentTimeMillis() + 5_000
        while (viewModel.currentStateData.value?.downloadedTrack == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val downloaded = viewModel.currentStateData.value?.downloadedTrack
        assertEquals(localCopy, downloaded?.uri)
        assertTrue(downloaded?.source == com.fenriro.sdk.audiobrowser.domain.TrackSource.LOCAL)
    }
}
