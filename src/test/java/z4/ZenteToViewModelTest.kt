/*
 * Tests drive the music screen's view model with a real effects repository, voice recorder,
 * ffmpeg-backed equalizer and thumb cache, while the other collaborators are reflective proxies
 * from stub that answer fixed values by method name. setUp builds the model and initialises its
 * player, which makes the proxy capture the callback the model registers. It then uses that
 * callback to feed a single 0 to 10 000 ms range and thumbs meta, and sets the playhead to 2 000
 * ms. Each test then calls model methods and polls with waitUntil, because imports, filtering and
 * recording finish asynchronously and post back to the main looper.
 */
package z4

import fakes.hostFFmpeg
import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Looper
import android.util.Range
import android.util.Size
import android.view.SurfaceHolder
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.zenteto.ZenteToFragment
import b5.ZenteToError
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.MediaSessionStorageProvider
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.effects.CheckableEffect
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.data.AnimationProvider
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.effects.ve.VideoEffectProvider
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerFactory
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.processing.Equalizer
import com.fenriro.sdk.ve.processing.FFmpeg
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.VideoEditorEffectsRepository
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.ui.voicerecording.AndroidMediaVoiceRecorder
import editor.music.EqualizerEffectProvider
import editor.music.MusicTimelineViewProvider
import editor.music.TimerAnimationProvider
import editor.music.EqualizerEffectsViewModel
import editor.event.MusicEditorEvent
import editor.music.ZenteToConfig
import fakes.PHONE
import fakes.assertControlsUsable
import fakes.clip
import fakes.controlShowing
import java.io.File
import java.time.Duration
import java.lang.reflect.Proxy
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord

/**
 * Job E10: the music screen's view model puts a picked track on the timeline at the playhead,
 * drops a voice-over take too short to keep, and plays a track through an equalizer (a take that
 * becomes a voice track: EditorScreensTest). The video player is a
 * stand-in that reports a 10 s video; the microphone is Robolectric's audio source; the equalizer
 * runs Debian's ffmpeg, linked where the app keeps its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ZenteToViewModelTest {

    /**
     * JUnit deletes this folder after each test; it holds the ffmpeg lib folder, the voice audio
     * folder, sine.wav and the equalizer's transformed copy.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private val context: Context = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Captured by the player proxy when the model calls setCallback; it stays null until
     * initPlayer registers one, so the !! in setUp fails if the model never does.
     */
    private var playerCallback: VideoPlayer.Callback? = null

    /** An interface whose calls return [answers] by method name, or nothing, and are told to [onCall]. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> stub(
        type: Class<T>,
        answers: Map<String, Any?> = emptyMap(),
        onCall: (String, Array<Any?>?) -> Unit = { _, _ -> }
    ): T = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
        onCall(method.name, args)
        // Order matters: an explicit answer wins over everything, even equals or hashCode. equals
        // and hashCode go by identity so a proxy compares only to itself. Primitive return types
        // get 0 or false, because a proxy returning null where a primitive is expected throws
        // NullPointerException on unboxing.
        when {
            method.name in answers -> answers[method.name]
            method.name == "equals" -> proxy === args?.get(0)
            method.name == "hashCode" -> System.identityHashCode(proxy)
            method.returnType == java.lang.Boolean.TYPE -> false
            method.returnType == java.lang.Long.TYPE -> 0L
            method.returnType == java.lang.Integer.TYPE -> 0
            method.returnType == java.lang.Float.TYPE -> 0f
            else -> null
        }
    } as T

    /**
     * Both are rebuilt in setUp before every test, so no effect or config change carries over
     * between tests.
     */
    private lateinit var viewModel: ZenteToViewModel
    /**
     * Kept so tests can check that effects reached the shared repository, not only the model's own
     * list.
     */
    private lateinit var repository: VideoEditorEffectsRepository

    @Before
    fun setUp() {
        // Runs first so the ffmpeg used by FFmpeg(context) is in place before sineTrack or the
        // model's equalizer starts it.
        hostFFmpeg(context, folder.newFolder("lib"))

        // Feeds every shadowed AudioRecord in this process; clearSource removes it after each test
        // so later tests get the default source.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            // Example: a 4 096-byte read sleeps 4096 / 88 = 46 ms, then fills the whole span with
            // one constant byte and reports it all as read, so the recorder never sees a short
            // read.
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                // The microphone gives its bytes in real time: 44.1 kHz mono 16-bit is 88 bytes a
                // millisecond.
                Thread.sleep(sizeInBytes / 88L)
                audioData.fill(7, offsetInBytes, offsetInBytes + sizeInBytes)
                return sizeInBytes
            }
        })

        // isPrepared answers true, and every other player call falls through to the proxy
        // defaults.
        val player = stub(VideoPlayer::class.java, mapOf("isPrepared" to true)) { name, args ->
            if (name == "setCallback") playerCallback = args?.get(0) as VideoPlayer.Callback?
        }
        // The same helper goes to the repository and the model, so both work on one session.
        val sessionHelper = stub(EditorSessionHelper::class.java)
        repository = VideoEditorEffectsRepository(sessionHelper)
        val audioDir = folder.newFolder("audio")
        // Voice takes are written under the temporary audio folder; the recorder and the model
        // share this draftManager.
        val storage = stub(MediaSessionStorageProvider::class.java, mapOf("getAudioDir" to audioDir))
        val draftManager = stub(DraftManager::class.java, mapOf("getStorageProvider" to storage))
        viewModel = ZenteToViewModel(
            context = context,
            videoPlayerProvider = VideoPlayerProvider(stub(VideoPlayerFactory::class.java, mapOf("provideVideoPlayer" to player))),
            maskRenderFactory = stub(com.fenriro.sdk.ve.render.IMaskRendererFactory::class.java),
            effectRepository = repository,
            mediaSizeResolver = stub(MediaSizeResolver::class.java, mapOf("resolveSize" to Size(720, 1280))),
            mediaResolutionProvider = stub(MediaResolutionProvider::class.java, mapOf("provideOptimalEditorVideoSize" to com.fenriro.sdk.core.VideoResolution.Exact.HD)),
            vibrationManager = stub(com.fenriro.sdk.core.domain.VibrationManager::class.java),
            timelineDurationFormatter = stub(com.fenriro.sdk.core.data.DurationFormatter::class.java),
            sessionHelper = sessionHelper,
            playerScaleType = PlayerScaleType.values().first(),
            aspectRatioProvider = stub(AspectRatioProvider::class.java, mapOf("provide" to AspectRatio(9 / 16.0))),
            thumbAspectProvider = stub(
                com.fenriro.sdk.veui.domain.ThumbAspectProvider::class.java,
                mapOf("provide" to com.fenriro.sdk.veui.domain.ThumbAspect.ByVideo)
            ),
            zenteToConfig = ZenteToConfig(),
            editMusicPlayer = stub(app.zenteto.AudioPlayer2::class.java),
            trimmerDurationFormatter = stub(com.fenriro.sdk.core.data.DurationFormatter::class.java),
            actionsProvider = EqualizerEffectProvider(emptyList()),
            trackDataValidator = stub(com.fenriro.sdk.core.data.TrackDataValidator::class.java),
            musicTrackProvider = stub(com.fenriro.sdk.core.ui.ContentFeatureProvider::class.java)
                as com.fenriro.sdk.core.ui.ContentFeatureProvider<TrackData, androidx.fragment.app.Fragment>,
            musicDataExtractor = stub(MusicDataExtractor::class.java),
            voiceRecorder = AndroidMediaVoiceRecorder(MediaFileNameHelper(), draftManager),
            draftManager = draftManager,
            equalizer = Equalizer(FFmpeg(context)),
            equalizerEffectsHandler = EqualizerEffectsViewModel(emptyList(), context, android.R.drawable.ic_media_play),
            confirmationDialogProvider = stub(com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider::class.java),
            audioTrackHolder = stub(com.fenriro.sdk.core.data.AudioTrackHolder::class.java),
            thumbCollectorsCache = ThumbCollectorsCache(context),
            pipVolumeParamsProvider = AdvancedAudioVolumeParamsProvider(context, repository),
        )

        // A 10 s video is playing in the editor's player, with the playhead at 2 s.
        viewModel.initPlayer(stub(SurfaceHolder::class.java), emptyList())
        // One range from 0 to 10 000 ms gives the timeline its length.
        playerCallback!!.onRangeDurationsMsUpdated(listOf(0L..10_000L))
        viewModel.handleVideoThumbsMeta(ThumbCollectorThread.ResultVideoThumbsMeta(10_000_000L, emptyList()))
        // Sets the playhead; the import tests expect new tracks to start at this 2 000 ms.
        viewModel.getPositionLiveData().value = 2_000
    }

    @After
    fun clearSource() = ShadowAudioRecord.clearSource()

    /**
     * Polls for up to 10 s. Each round idles the main looper to deliver posted work, then sleeps
     * 10 ms so background threads progress. The final assertTrue makes a timeout fail the test
     * instead of returning silently.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    /**
     * Each call overwrites sine.wav (-y) with a 1 s, 1 kHz tone and returns a new random id, so
     * two imports in one test are distinct tracks sharing one file.
     */
    private fun sineTrack(): TrackData {
        val source = File(folder.root, "sine.wav")
        val process = FFmpeg(context).execute(arrayOf("-y", "-f", "lavfi", "-i", "sine=frequency=1000:duration=1", source.path))
        // Waiting for exit code 0 makes sure the file is complete before it is imported.
        assertEquals(0, process.waitFor())
        return TrackData(UUID.randomUUID(), "Sine", Uri.fromFile(source), durationMs = 1_000L)
    }

    @Test
    fun aPickedTrackGoesOnTheTimelineAtThePlayhead() {
        val track = sineTrack()
        viewModel.importTrack(track)
        waitUntil { viewModel.getEffects().size == 1 }

        val music = viewModel.getEffects().single()
        assertEquals(MusicEffectType.TRACK, music.type)
        assertEquals(track.localUri, music.sourceUri)
        // The start is the 2 000 ms playhead from setUp, not 0.
        assertEquals(2_000L, music.startOnTimelineMs)
        // The whole 1 000 ms track is used; 2 000 + 1 000 stays inside the 10 000 ms video.
        assertEquals(1_000L, music.effectDurationMs)
        assertEquals(0, music.timelineIndex)
        // The repository holds the same single effect the model lists.
        assertEquals(listOf(music), repository.musicEffects)
    }

    /**
     * The music screen on this model, as Koin serves it to ZenteToFragment: its controls are usable
     * on a phone, and the Volume button of its action row opens the volume panel, usable too.
     */
    @Test
    @Config(qualifiers = PHONE)
    fun theVolumeButtonOfTheMusicScreenOpensTheVolumePanel() {
        // Koin is global, so it is stopped in finally; otherwise a failed assertion would leave it
        // started and the next startKoin would fail. The factory hands out the model built in
        // setUp.
        startKoin {
            modules(module {
                factory { viewModel }
                single<TimelineViewProvider>(named("musicEffectTimelineViewProvider")) { MusicTimelineViewProvider() }
                factory<AnimationProvider>(named("voiceRecordTimerAnimationProvider")) { TimerAnimationProvider() }
            })
        }
        try {
            // setup() takes the activity to resumed, so commitNow can attach the fragment at once.
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val video = clip(Uri.fromFile(File(folder.root, "clip.mp4")), 10_000)
            val fragment = ZenteToFragment.newInstance(VideoRangeList(listOf(video)))
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            val screen = fragment.requireView()
            // Laid out; the row takes one press per interval, counted from the device's start.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertControlsUsable(screen)
            listOf("Cancel", "Play", "Done").forEach { controlShowing(screen, it) }
            controlShowing(screen, "Volume").performClick()
            // The volume sheet appears asynchronously; the test waits until its view exists before
            // checking its controls.
            waitUntil { fragment.childFragmentManager.findFragmentByTag("EditVolumeBottomSheet")?.view != null }
            assertControlsUsable(fragment.childFragmentManager.findFragmentByTag("EditVolumeBottomSheet")!!.requireView())
        } finally {
            stopKoin()
        }
    }

    @Test
    fun aSecondTrackAtTheSamePlayheadTakesTheNextFreeRow() {
        viewModel.importTrack(sineTrack())
        waitUntil { viewModel.getEffects().size == 1 }
        viewModel.importTrack(sineTrack())
        waitUntil { viewModel.getEffects().size == 2 }

        // The second track also starts at 2 000 ms and overlaps the first (2 000 to 3 000 ms), so
        // it lands on row 1.
        assertEquals(listOf(0, 1), viewModel.getEffects().map { it.timelineIndex })
    }

    @Test
    fun noTrackCanBeAddedOnceTheTrackLimitIsReached() {
        val config = viewModel.zenteToConfig
        // The limit is lowered on the config the model holds, before importing; with a limit of 1,
        // the first track fills it.
        config.maxTracks = 1
        viewModel.importTrack(sineTrack())
        waitUntil { viewModel.getEffects().size == 1 }

        assertEquals(ZenteToError.TracksLimitReached, viewModel.getAddTrackError())
    }

    @Test
    fun theEqualizerFiltersTheTrackIntoTheCopyThatIsPlayed() {
        val track = sineTrack()
        viewModel.importTrack(track)
        waitUntil { viewModel.getEffects().size == 1 }
        // ffmpeg's equalizer filter cuts 12 dB around 1 000 Hz, the sine's own frequency, so the
        // filtered copy differs from the source.
        val provider = VideoEffectProvider("bass", 0, 0, 0, EqualizerEffect::class.java) {
            EqualizerEffect("equalizer=f=1000:t=q:w=1:g=-12")
        }
        val item = Effect("Bass", 2004, Uri.EMPTY, provider)

        // Unchecked before the tap, so the tap turns the equalizer on; filtering runs in the
        // background, hence the wait.
        viewModel.onEqualizerToggled(CheckableEffect(item, false, true))
        waitUntil { viewModel.getEffects().single().equalizerEffect != null }

        val filtered = viewModel.getEffects().single()
        assertEquals("equalizer=f=1000:t=q:w=1:g=-12", filtered.equalizerEffect!!.filterGraph)
        // The filtered copy is written next to the source as transformed_ plus the source's file
        // name.
        assertEquals(File(folder.root, "transformed_sine.wav"), File(filtered.playUri.path!!))
        // More than 44 bytes, the size of a canonical WAV header, means the copy holds audio data.
        assertTrue(File(filtered.playUri.path!!).length() > 44)
        // Only playUri points to the copy; sourceUri still names the original.
        assertEquals(track.localUri, filtered.sourceUri)

        // Tapping the checked equalizer again turns it off and the source plays again.
        viewModel.onEqualizerToggled(CheckableEffect(item, true, true))
        waitUntil { viewModel.getEffects().single().equalizerEffect == null }
        assertEquals(track.localUri, viewModel.getEffects().single().playUri)
    }
    @Test
    fun aTakeShorterThanTheShortestRecordingIsDroppedForANewOne() {
        // Gives the view state an active observer for the whole test, so waitUntil below reads a
        // current value.
        viewModel.getViewStateLive().observeForever { }
        viewModel.prepareVoiceRecording()
        viewModel.onRecordClick()
        waitUntil { viewModel.getPlayState().value == true }
        // Moves the playhead from 2 000 to 2 050 ms while recording, a 50 ms take, too short to
        // keep.
        viewModel.getPositionLiveData().value = 2_050
        viewModel.stopVoiceRecording()
        // The model returns to the state for starting a new take.
        waitUntil { viewModel.getViewStateLive().value == ZenteToViewModel.ViewState.START_VOICE_RECORDING }

        assertEquals(emptyList<Any>(), viewModel.getEffects())
        assertEquals(emptyList<Any>(), repository.musicEffects)
        // peekContent reads the event without consuming it.
        assertEquals(MusicEditorEvent.TooShortRecording, viewModel.getEvents().value?.peekContent())
    }

    @Test
    fun trimmingPlaysTheChosenPartOfTheSource() {
        viewModel.importTrack(sineTrack())
        waitUntil { viewModel.getEffects().size == 1 }

        // 5 % of the 1 s source is shorter than the shortest track.
        assertFalse(viewModel.isTrimRangeValid(Range(10f, 15f)))
        assertTrue(viewModel.isTrimRangeValid(Range(25f, 75f)))
        // 25 to 75 % of 1 000 ms keeps 250 to 750 ms of the source.
        viewModel.applyTrimRange(Range(25f, 75f))

        val trimmed = viewModel.getEffects().single()
        // The cut starts 250 ms into the source and lasts 500 ms at normal speed and on the
        // timeline.
        assertEquals(250L, trimmed.startOnSourceMs)
        assertEquals(500L, trimmed.normalSpeedEffectDurationMs)
        assertEquals(500L, trimmed.effectDurationMs)
        // Trimming keeps the track at the 2 000 ms playhead where it was placed.
        assertEquals(2_000L, trimmed.startOnTimelineMs)
        assertEquals(listOf(trimmed), repository.musicEffects)
    }
}
