/*
 * Checks that device tracks are listed in the LOCAL set-up, first at the view-model level and then
 * through the app's sheet. The first test builds AudioBrowserViewModel by hand around a real
 * DeviceTrackLoader over a temporary audio directory, with a remote loader that fails every call,
 * and polls the main looper until the library list appears. The second starts the app's Koin graph
 * behind the licence, opens AudioBrowserBottomSheet on a phone-sized screen, clicks the first
 * row's use button and reads the track the host received. In both tests ShadowMediaExtractor is
 * given an audio format for the song's path, and the @After method resets those registrations.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.Manifest
import android.app.Application
import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.di.KoinModules
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.data.AudioBrowserConfig
import com.fenriro.sdk.audiobrowser.data.AudioBrowserConfigProvider
import com.fenriro.sdk.audiobrowser.data.BrowserTrackData
import com.fenriro.sdk.audiobrowser.data.ContentData
import com.fenriro.sdk.audiobrowser.data.DeviceTrackLoader
import com.fenriro.sdk.audiobrowser.data.LoadingStatus
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.domain.TrackLoader
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.core.HostGLES20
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
import com.fenriro.sdk.core.media.DurationExtractor
import java.io.File
import java.nio.file.Files
import java.time.Duration
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import fakes.MusicTrackHost
import fakes.PHONE
import fakes.assertControlsUsable
import fakes.behindTheLicence
import fakes.controlShowing
import fakes.idleUntil
import fakes.leaveTheLicence
import fakes.only

/**
 * Job AU1, device tracks: in the LOCAL set-up the browser asks for the library permission, then
 * lists the audio files of the draft's audio directory (and the media store) with their lengths.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceTracksBrowserTest {

    /**
     * The directory the first test's DeviceTrackLoader receives as the draft's audio directory.
     */
    private val audioDir: File = Files.createTempDirectory("audio").toFile()

    /**
     * Built with only from getStorageProvider and a MediaSessionStorageProvider built from
     * getAudioDir over audioDir, the directory where the first test writes its files.
     */
    private val draftManager = only(
        DraftManager::class.java, "getStorageProvider",
        only(MediaSessionStorageProvider::class.java, "getAudioDir", audioDir)
    )

    /**
     * ShadowMediaExtractor registrations are made through static calls, so they are cleared after
     * each test.
     */
    @After
    fun reset() = ShadowMediaExtractor.reset()

    @Test
    fun libraryListsTheAudioFilesWithTheirLength() {
        // The 16 bytes are not real audio; the length the test expects is the one registered with
        // the extractor below.
        val song = File(audioDir, "Voice over.m4a").apply { writeBytes(ByteArray(16)) }
        // A non-audio file in the same directory; the single() call below fails if it is listed.
        File(audioDir, "notes.txt").writeText("not audio")
        // MediaFormat durations are in microseconds, so 3_000_000 is 3 seconds, expected back as
        // durationMs 3_000.
        ShadowMediaExtractor.addTrack(
            DataSource.toDataSource(song.path),
            MediaFormat.createAudioFormat("audio/mp4a-latm", 44_100, 1).apply { setLong(MediaFormat.KEY_DURATION, 3_000_000L) },
            ByteArray(0)
        )
        // The remote loader fails every call, so any listed track comes from DeviceTrackLoader;
        // audioPlayer and sdkDownloadManager are built with only from a single method name each.
        val viewModel = AudioBrowserViewModel(
            remoteTrackLoader = object : TrackLoader {
                override val hasCategories = false
                override suspend fun loadCategories(category: TrackCategory?, sortOder: SortOrder, filter: String?) =
                    Result.Failure(TrackLoadingException.Unknown())

                override suspend fun loadTracks(
                    category: TrackCategory?, type: TrackType, sortOrder: SortOrder, filter: String?, offset: Int, limit: Int
                ) = Result.Failure(TrackLoadingException.Unknown())
            },
            localTrackLoader = DeviceTrackLoader(ApplicationProvider.getApplicationContext(), draftManager, DurationExtractor(false)),
            audioPlayer = only(AudioPlayer::class.java, "setPositionUpdateListener", Unit),
            sdkDownloadManager = only(SdkDownloadManager::class.java, "download", Unit),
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
            audioBrowserConfig = AudioBrowserConfig.LOCAL
        )
        // The test waits for askLibraryPermissions to hold a value before it calls openLibrary.
        awaitMain { viewModel.askLibraryPermissions.value != null }
        viewModel.openLibrary()
        // Polls until a non-empty Success list appears, for up to 60 seconds.
        awaitMain { (viewModel.currentStateData.value?.loadingStatus as? LoadingStatus.Success)?.trackList?.isNotEmpty() == true }

        assertEquals(ContentData.Library, viewModel.currentStateData.value?.contentData)
        val tracks = (viewModel.currentStateData.value?.loadingStatus as LoadingStatus.Success).trackList
        // Exactly one entry must be listed; its title is the file name without .m4a, and its URI
        // is the file's own.
        val track = (tracks.single() as BrowserTrackData.Track).durationTrackData
        assertEquals("Voice over", track.title)
        assertEquals(3_000L, track.durationMs)
        assertEquals(TrackSource.LOCAL, track.source)
        assertEquals(Uri.fromFile(song), track.uri)
    }

    /**
     * Idles the main looper and sleeps 20 ms between checks until condition holds or 60 seconds
     * pass, returning quietly on time-out so the following assertions report the failure.
     */
    private fun awaitMain(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * AU1 through its sheet, behind the licence check and on a phone: the browser, opened on the
     * device's tracks (LOCAL), lists the draft's audio file in a usable sheet, and the track's use
     * button hands it to the host.
     */
    @Test
    @Config(qualifiers = PHONE, shadows = [HostGLES20::class])
    fun browserSheetListsTheTrackAndItsUseButtonHandsItOn() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Grants READ_MEDIA_AUDIO to the application before any screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        behindTheLicence()
        // Koin is started from the app's modules here and stopped in finally, together with
        // leaving the licence, so a failed assertion leaves no global state behind for the next
        // test.
        KoinModules().installModules(app)
        try {
            // The config is switched to LOCAL before the sheet is created.
            GlobalContext.get().get<AudioBrowserConfigProvider>().config = AudioBrowserConfig.LOCAL
            // The song is written into the audio directory of the DraftManager that the graph
            // provides, not into the test's temporary directory.
            val audioDir = GlobalContext.get().get<DraftManager>().getStorageProvider().audioDir
            // mkdirs creates the graph's audio directory in case it does not exist yet.
            val song = File(audioDir, "Voice over.m4a").apply { parentFile?.mkdirs(); writeBytes(ByteArray(16)) }
            ShadowMediaExtractor.addTrack(
                DataSource.toDataSource(song.path),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 44_100, 1).apply { setLong(MediaFormat.KEY_DURATION, 3_000_000L) },
                ByteArray(0)
            )
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val host = MusicTrackHost().also { activity.supportFragmentManager.beginTransaction().add(it, "host").commitNow() }
            // Taps closer than the click interval after start-up are dropped, as on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // The song's 3_000 ms is longer than the 1_000 ms minimum passed to the sheet.
            AudioBrowserBottomSheet.newInstance(AudioBrowserArgs(minTrackDurationMs = 1_000L))
                .show(host.childFragmentManager, AudioBrowserBottomSheet.TAG)
            // Runs the show transaction at once, so findFragmentByTag finds the sheet on the next
            // line.
            host.childFragmentManager.executePendingTransactions()
            val sheet = host.childFragmentManager.findFragmentByTag(AudioBrowserBottomSheet.TAG) as AudioBrowserBottomSheet
            // A lambda, so each call looks the list up again in the sheet's current view.
            val tracks = { sheet.requireView().findViewById<RecyclerView>(R.id.audioBrowserTrackList)!! }
            // findViewHolderForAdapterPosition gives null until row 0 is bound, so this waits for
            // both the view and the first row.
            idleUntil { sheet.view != null && tracks().findViewHolderForAdapterPosition(0) != null }
            assertControlsUsable(sheet.requireView())
            controlShowing(sheet.requireView(), "Close")

            // Row 0 is the only audio file; its use button is clicked, and the test waits for the
            // host to hold a track.
            tracks().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.trackUseBtn)!!.performClick()
            idleUntil { host.track != null }
            assertEquals("Voice over", host.track?.title)
        } finally {
            stopKoin()
            leaveTheLicence()
        }
    }
}
