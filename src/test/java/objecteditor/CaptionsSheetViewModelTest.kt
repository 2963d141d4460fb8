package objecteditor

import android.app.Application
import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.ParcelUuid
import android.util.Size
import android.view.SurfaceView
import androidx.test.core.app.ApplicationProvider
import android.view.View
import androidx.fragment.app.FragmentActivity
import captions.CaptionsEvent
import com.fenriro.android.sdk.ve.timeline.captions.CaptionsBottomSheet
import captions.DiscardCaptionsEvent
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.ConnectionState
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.render.TextRenderManager
import com.fenriro.sdk.core.render.text.TextStyles
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerFactory
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.stubs.captions.CaptionsStandIn
import com.fenriro.sdk.ve.data.VideoDrawParams
import com.fenriro.sdk.ve.data.VideoScaleType
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.processing.FFmpeg
import com.fenriro.sdk.ve.processing.FFmpegAudioProcessor
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import com.fenriro.sdk.veui.captions.CaptionsProcessStatus
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.captions.CaptionResultsParser
import com.fenriro.sdk.veui.data.captions.CaptionsApiService
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.data.captions.CaptionsProcessor
import com.fenriro.sdk.veui.data.captions.CaptionsUtils
import com.fenriro.sdk.veui.data.captions.FenriroCaptionsLoader
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.VideoEditorEffectsRepository
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.domain.jallalio.JallaLioTypeface
import com.fenriro.sdk.veui.ui.JallaLioColorProvider
import com.fenriro.sdk.veui.ui.JallaLioTypefaceProvider
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import objecteditor2.ActionProvider
import objecteditor2.ObjectEditorConfig
import okhttp3.Interceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import fakes.fake

/**
 * E9 through the view model the captions sheet shares with the object editor: the clip's audio is
 * extracted with the app's FFmpeg, uploaded to the speech-to-text stand-in and transcribed (as the
 * editor starts it on entering captions and the object editor on opening the sheet), and the
 * captions come back as caption text effects while the sheet's state goes from progress to the
 * captions list; then the states the sheet shows for the process's other outcomes, and discard.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CaptionsSheetViewModelTest {

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var context: Context
    private lateinit var ffmpeg: FFmpeg
    private lateinit var standIn: CaptionsStandIn
    private lateinit var captionsProcess: CaptionsProcess
    private val processScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val playerSeeks = mutableListOf<Int>()
    private var playerCallback: VideoPlayer.Callback? = null

    @Before
    fun setUp() {
        context = ApplicationProvider.getApplicationContext()
        val libDir = folder.newFolder("lib")
        val debianFfmpeg = listOf("/usr/bin/ffmpeg", "/usr/local/bin/ffmpeg").first { File(it).exists() }
        Files.createSymbolicLink(Paths.get(libDir.path, "libffmpegbnbexec.so"), Paths.get(debianFfmpeg))
        context.applicationInfo.nativeLibraryDir = libDir.path
        ffmpeg = FFmpeg(context)
        standIn = CaptionsStandIn.start(
            listOf(
                CaptionsStandIn.Word(0, 400, "hello"),
                CaptionsStandIn.Word(500, 900, "world"),
                CaptionsStandIn.Word(1200, 1800, "again")
            )
        )
    }

    @After
    fun tearDown() {
        stopKoin()
        processScope.cancel()
        standIn.close()
    }

    private fun viewModel(): ObjectEffectEditorViewModel {
        val sessionFile = File(folder.root, "session.json").apply { writeText("{}") }
        val movies = folder.newFolder("movies")
        val sessionHelper = fake<EditorSessionHelper> { method, args ->
            when (method.name) {
                "getSessionParamsFile" -> sessionFile
                "getMoviesStorage" -> movies
                "saveTextBitmap" -> Uri.fromFile(File(folder.root, "${args[0]}.png"))
                else -> Unit
            }
        }
        val service = CaptionsApiService(Interceptor { it.proceed(it.request()) }).apply {
            initialize(Bundle().apply {
                putString(CaptionsApiService.ARG_CAPTIONS_UPLOAD_URL, standIn.uploadUrl)
                putString(CaptionsApiService.ARG_CAPTIONS_TRANSCRIBE_URL, standIn.transcribeUrl)
                putString(CaptionsApiService.ARG_API_KEY, "key")
            })
        }
        captionsProcess = CaptionsProcess(
            sessionHelper,
            CaptionsProcessor(context, FFmpegAudioProcessor(ffmpeg), FenriroCaptionsLoader(service), CaptionResultsParser())
        )
        return ObjectEffectEditorViewModel(
            context = context,
            videoPlayerProvider = VideoPlayerProvider(fake<VideoPlayerFactory> { _, _ -> player() }),
            maskRenderFactory = fake<IMaskRendererFactory>(),
            effectsRepository = VideoEditorEffectsRepository(sessionHelper),
            mediaSizeResolver = fake<MediaSizeResolver> { method, _ ->
                if (method.name == "resolveSize") Size(1080, 1920) else Unit
            },
            vibrationManager = fake<VibrationManager>(),
            timelineDurationFormatter = DurationFormatter(),
            sessionHelper = sessionHelper,
            mediaResolutionProvider = fake<MediaResolutionProvider> { _, _ -> VideoResolution.Exact.FHD },
            playerScaleType = PlayerScaleType.values().first(),
            aspectRatioProvider = fake<AspectRatioProvider> { _, _ -> AspectRatio(9.0 / 16.0) },
            thumbAspectProvider = fake<ThumbAspectProvider>(),
            editorConfig = EditorConfig(),
            actionsProvider = fake<ActionProvider> { _, _ -> emptyList<Any>() },
            objectEditorConfig = ObjectEditorConfig(),
            stickerLoader = fake<StickerLoader>(),
            confirmationDialogProvider = fake<ConfirmationDialogProvider>(),
            thumbCollectorsCache = ThumbCollectorsCache(context),
            colorProvider = JallaLioColorProvider(),
            typefaceProvider = fake<JallaLioTypefaceProvider> { _, _ ->
                listOf(JallaLioTypeface("Default", Typeface.DEFAULT))
            },
            captionsProcess = captionsProcess,
            captionsUtils = CaptionsUtils(),
            connectionManager = fake<ConnectionManager> { method, _ ->
                if (method.name == "getHasConnection") MutableStateFlow(ConnectionState.CONNECTED) else Unit
            },
            textStyles = TextStyles(),
            textRenderManager = TextRenderManager(context.assets),
        ).apply {
            initEffectData = ObjectEffectEditorViewModel.ObjectEffectData(null, ObjectEffect.TextEffect::class.java)
            captionsMode = true
            handleVideoThumbsMeta(ThumbCollectorThread.ResultVideoThumbsMeta(2_000_000L, emptyList()))
        }
    }

    private fun player(): VideoPlayer = fake { method, args ->
        when (method.name) {
            "isPrepared" -> true
            "setCallback" -> {
                playerCallback = args[0] as VideoPlayer.Callback?
                Unit
            }
            "seekTo" -> {
                playerSeeks += args[0] as Int
                Unit
            }
            else -> Unit
        }
    }

    private fun clipWithSound(): VideoRecordRange {
        val video = File(folder.root, "clip.mp4")
        val process = ffmpeg.execute(
            arrayOf(
                "-y", "-f", "lavfi", "-i", "testsrc=duration=2:size=64x64:rate=10",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=2",
                "-c:v", "mpeg4", "-c:a", "aac", "-shortest", video.path
            )
        )
        assertEquals(0, process.waitFor())
        return VideoRecordRange(
            durationMs = 2000,
            speed = 1f,
            sourceUri = Uri.fromFile(video),
            drawParams = VideoDrawParams(VideoScaleType.CenterCrop),
            type = VideoSourceType.GALLERY,
            containsAudio = true
        )
    }

    /** The object editor opened on the clip, with its captions process started as the editor starts it. */
    private fun ObjectEffectEditorViewModel.openAndTranscribe(clip: VideoRecordRange) = apply {
        initPlayer(SurfaceView(context).holder, listOf(clip))
        playerCallback!!.onRangeDurationsMsUpdated(listOf(0L..2_000L))
        idleMain()
        captionsProcess.upload(processScope, CaptionsLanguage.ENGLISH, listOf(clip))
        captionsProcess.transcribe(processScope)
    }

    private fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

    private fun awaitMain(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            idleMain()
            Thread.sleep(10)
        }
        idleMain()
    }

    // E9: the sheet shows progress, then the list of the captions, which are on the timeline.
    @Test
    fun captionsAreTranscribedIntoCaptionEffectsAndTheSheetShowsThem() {
        val vm = viewModel()
        val states = mutableListOf<CaptionsEvent?>()
        vm.actionState.observeForever { states += it }

        vm.openAndTranscribe(clipWithSound())
        awaitMain { vm.getEffects().any { it.isCaptionEffect } }

        assertTrue(states.first() is CaptionsEvent.Progress)
        assertEquals(CaptionsEvent.StopEvent, vm.actionState.value)
        val caption = vm.getEffects().single() as ObjectEffect.TextEffect
        assertEquals("hello world again", caption.appearanceParams.text)
        assertEquals(0L, caption.startOnTimelineMs)
        assertEquals(1_800L, caption.effectDurationMs)
        val items = vm.getCaptionItems().value!!
        assertEquals(listOf("hello world again"), items.map { it.data.text })
        assertEquals(listOf(false), items.map { it.checked })
        assertEquals(caption.uuid, ParcelUuid(items.single().data.uuid))
        assertEquals(true, vm.getPreviewScrollerEnabled().value)
    }

    // Without a connection the sheet offers to try again; while the language panel is open the
    // outcome waits, and Done on the panel shows it.
    @Test
    fun withoutConnectionTheSheetOffersARetryOnceTheLanguagePanelIsDone() {
        standIn.close()
        val vm = viewModel()
        val clip = clipWithSound()
        vm.initPlayer(SurfaceView(context).holder, listOf(clip))
        idleMain()
        val statuses = mutableListOf<CaptionsProcessStatus>()
        processScope.launch { captionsProcess.statusFlow.collect { statuses += it } }

        captionsProcess.upload(processScope, CaptionsLanguage.ENGLISH, listOf(clip))
        awaitMain { vm.actionState.value == CaptionsEvent.ClearEvent }
        assertEquals(CaptionsEvent.ClearEvent, vm.actionState.value)

        vm.setBottomSheetState(CaptionsEvent.PlayEvent)
        statuses.clear()
        captionsProcess.upload(processScope, CaptionsLanguage.ENGLISH, listOf(clip))
        awaitMain { CaptionsProcessStatus.NoInternetConnection in statuses }
        repeat(5) { idleMain(); Thread.sleep(20) }
        assertEquals(CaptionsEvent.PlayEvent, vm.actionState.value)

        vm.applyCaptionsLanguage()
        assertEquals(CaptionsEvent.ClearEvent, vm.actionState.value)
    }

    // Discarding from the captions list removes the new captions and tells the sheet to go,
    // without closing the captions screen.
    @Test
    fun discardingRemovesTheNewCaptionsAndDismissesTheSheet() {
        val vm = viewModel().openAndTranscribe(clipWithSound())
        awaitMain { vm.getEffects().any { it.isCaptionEffect } }
        val events = mutableListOf<DiscardCaptionsEvent>()
        CoroutineScope(Dispatchers.Main).launch { vm.captionsEvents.collect { events += it } }
        idleMain()

        vm.discardCaptionChanges()
        awaitMain { events.isNotEmpty() }

        assertEquals(listOf(DiscardCaptionsEvent(false)), events)
        assertTrue(vm.getEffects().none { it.isCaptionEffect })
        assertEquals(emptyList<Any>(), vm.getCaptionItems().value)
    }

    // The sheet itself on the same view model: progress, then the captions list, the language panel
    // on its button, and Done on the panel goes back to the list.
    @Test
    fun theSheetFollowsTheCaptionsStates() {
        val vm = viewModel()
        startKoin { modules(module { viewModel { vm }; single { JallaLioColorProvider() } }) }
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light)
        val activity = controller.setup().get()
        val sheet = CaptionsBottomSheet.newInstance(1000, 1200)
        sheet.show(activity.supportFragmentManager, "CaptionsBottomSheet")
        idleMain()
        fun view(name: String): View =
            sheet.requireView().findViewById<View>(context.resources.getIdentifier(name, "id", context.packageName))!!

        assertTrue(view("captionProgress").isShown)
        assertTrue(!view("captionsPreviewList").isShown)

        vm.openAndTranscribe(clipWithSound())
        awaitMain { vm.actionState.value == CaptionsEvent.StopEvent }
        assertTrue(view("captionsPreviewList").isShown)
        assertTrue(view("captionsEdit").isShown)
        assertTrue(!view("captionProgress").isShown)

        view("captionsLanguage").performClick()
        idleMain()
        assertEquals(CaptionsEvent.PlayEvent, vm.actionState.value)
        assertTrue(view("captionsLanguagesList").isShown)
        assertTrue(!view("captionsPreviewList").isShown)

        view("doneButton").performClick()
        idleMain()
        assertEquals(CaptionsEvent.StopEvent, vm.actionState.value)
        assertTrue(view("captionsPreviewList").isShown)
    }
}
