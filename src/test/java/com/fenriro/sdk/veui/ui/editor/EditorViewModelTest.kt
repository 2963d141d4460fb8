/*
 * Tests EditorViewModel by building it in newViewModel from mostly `fake` collaborators whose
 * handlers answer by method name, then driving its public calls and reading its LiveData, flows
 * and the shared effects repository. setUp must run first: it sets the context that clip and
 * newViewModel read and points every dispatcher at Main, so launched coroutines wait on the main
 * looper until a test calls idle(). Calls the view model makes are recorded in playerCalls and
 * draftCalls, and the session file both gives the view model its starting state and receives what
 * it saves. tearDown puts the usual dispatchers back.
 */
package com.fenriro.sdk.veui.ui.editor

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Looper
import android.util.Size
import android.view.SurfaceHolder
import androidx.lifecycle.MutableLiveData
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.arcloud.data.source.ArEffectsRepository
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsDispatcher
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsReceiver
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.OrderProvider
import com.fenriro.sdk.core.data.SessionParamsProvider
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.DraftConfig
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.render.TextRenderManager
import com.fenriro.sdk.core.render.text.TextStyles
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.PopUpDialogProvider
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.effects.ve.time.SlowMotionEffectDrawable
import com.fenriro.sdk.effects.ve.visual.vhs.VHSDrawable
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerFactory
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.data.VideoDrawParams
import com.fenriro.sdk.ve.data.VideoScaleType
import com.fenriro.sdk.ve.data.autocut.AutoCutMusicHelper
import com.fenriro.sdk.ve.data.autocut.DownloadState
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.processing.FFmpeg
import com.fenriro.sdk.ve.processing.FFmpegAudioProcessor
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.data.ObjectEffectEditorFeatureProvider
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.captions.CaptionResultsParser
import com.fenriro.sdk.veui.data.captions.CaptionsLoader
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.data.captions.CaptionsProcessor
import com.fenriro.sdk.veui.data.stickers.StickerKeyProvider
import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider
import com.fenriro.sdk.veui.domain.ColorGenerator
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.VideoEditorEffectsRepository
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.ui.JallaLioTypefaceProvider
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import fakes.behindTheLicence
import fakes.fake
import fakes.leaveTheLicence

/**
 * The editor's jobs through EditorViewModel: E1 open the editor (gated by the licence, which the
 * stand-in refuses) and its preview clips, E2 the colour filter list, E4 visual and time effects
 * with undo, E14 leave the editor (close the draft saving or discarding it, go on to export).
 * What reads the licence (opening, posting the applied-effects state) stays out of the rest.
 * Outside parts (player, AR effects catalogue, audio, drafts storage) are interface fakes; every
 * coroutine runs on the main looper.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditorViewModelTest {

    /**
     * Set in setUp; clip and newViewModel both read it, so neither may be called before setUp.
     */
    private lateinit var context: Context
    /**
     * Reset to "{}" in each setUp and returned both by the session helper's getSessionParamsFile
     * and by the SessionParamsProvider, so a test that writes JSON here before newViewModel seeds
     * the session, and the close-draft tests read back what the view model wrote.
     */
    private lateinit var sessionFile: File
    /**
     * Reassigned on every newViewModel call, so it always holds the repository of the most
     * recently built view model; the effect tests inspect its stacks directly.
     */
    private lateinit var effectsRepository: VideoEditorEffectsRepository
    /**
     * Each call on the player appends its method name and argument list; an empty list after a
     * test means no player method was invoked at all.
     */
    private val playerCalls = mutableListOf<Pair<String, List<Any?>>>()
    /**
     * Names of draft manager methods in call order, with repeats kept, so a test can check that a
     * call happened without caring how often.
     */
    private val draftCalls = mutableListOf<String>()
    /**
     * getCurrent hands out this flow itself, and copy returns its value with creationTimestampMs
     * changed to 2L.
     */
    private val draft = MutableStateFlow(Draft(0, 1L, dir = File("draft")))

    /**
     * Runs every task queued on the main looper; because setUp sends all dispatchers to Main, this
     * is what lets launched coroutines run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Speed 1f keeps durationMs as is; the URI points into the cache directory but no file is
     * written there, and the duration in the name gives clips of different lengths distinct URIs,
     * while two clips of equal length share one.
     */
    private fun clip(durationMs: Long) = VideoRecordRange(
        durationMs = durationMs,
        speed = 1f,
        drawParams = VideoDrawParams(VideoScaleType.CenterCrop),
        sourceUri = Uri.fromFile(File(context.cacheDir, "clip$durationMs.mp4")),
        type = VideoSourceType.GALLERY,
        containsAudio = true
    )

    @Before
    fun setUp() {
        context = ApplicationProvider.getApplicationContext()
        val main: CoroutineDispatcher = Dispatchers.Main
        // With main, default, io and unconfined all on Main, work the view model sends to any
        // dispatcher waits on the main looper, so a test decides when it runs by calling idle().
        CoroutineDispatcherProvider.set(object : CoroutineDispatcherProvider.DispatcherProvider {
            override val main = main
            override val default = main
            override val io = main
            override val unconfined = main
        })
        // Rewritten before each test, so JSON one test writes or the view model saves never
        // carries over into the next.
        sessionFile = File(context.cacheDir, "session.txt").apply { writeText("{}") }
    }

    /** The app's dispatchers come back for the next test: the object editor's Done blocks the main thread while it saves on IO. */
    @After
    fun tearDown() = CoroutineDispatcherProvider.set(object : CoroutineDispatcherProvider.DispatcherProvider {
        override val main: CoroutineDispatcher = Dispatchers.Main
        override val default: CoroutineDispatcher = Dispatchers.Default
        override val io: CoroutineDispatcher = Dispatchers.IO
        override val unconfined: CoroutineDispatcher = Dispatchers.Unconfined
    })

    /**
     * Defaults give a view model with drafts disabled and auto-cut not configured; tests change
     * only these two switches.
     */
    private fun newViewModel(draftConfig: DraftConfig = DraftConfig.DISABLED, autoCutConfigured: Boolean = false): EditorViewModel {
        // Answers the four session methods the view model needs here (session file, storage
        // directory, 9:16 original aspect, enough space) and Unit for every other call.
        val sessionHelper = fake<EditorSessionHelper> { method, _ ->
            when (method.name) {
                "getSessionParamsFile" -> sessionFile
                "getMoviesStorage" -> context.cacheDir
                "getAspectSettings" -> EditorAspectSettings.Original(AspectRatio(9.0 / 16))
                "hasEnoughSpace" -> true
                else -> Unit
            }
        }
        // Built on the same session helper and also handed to AdvancedAudioVolumeParamsProvider,
        // so volume parameters and effects read one repository.
        effectsRepository = VideoEditorEffectsRepository(sessionHelper)
        // Reports itself prepared and records every call, returning Unit for all other methods.
        val player = fake<VideoPlayer> { method, args ->
            playerCalls += method.name to args.toList()
            if (method.name == "isPrepared") true else Unit
        }
        // observeEffects returns LiveData that nothing ever posts to, so the AR catalogue stays
        // empty.
        val arEffectsRepository = fake<ArEffectsRepository> { method, _ ->
            if (method.name == "observeEffects") MutableLiveData<Any>() else Unit
        }
        // One provider that returns an empty list for every call, passed to the handler twice.
        val order = fake<OrderProvider> { _, _ -> emptyList<String>() }
        val arEffectHandler = EditorAREffectHandler(
            context, 1000, null, arEffectsRepository, order, order, fake(),
            ExternalSdkAnalyticsDispatcher(fake<ExternalSdkAnalyticsReceiver>())
        )
        // Auto-cut yields a flow with one empty result list and a download state fixed at Started.
        val autoCutMusicHelper = fake<AutoCutMusicHelper> { method, _ ->
            when (method.name) {
                "getAutoCutMusicResult" -> flowOf(emptyList<Any>())
                "getDownloadingState" -> MutableStateFlow<DownloadState>(DownloadState.Started)
                else -> Unit
            }
        }
        // Records each call's name; getCurrent and copy return values built from draft, and every
        // other method returns Unit.
        val draftManager = fake<DraftManager> { method, _ ->
            draftCalls += method.name
            when (method.name) {
                "getCurrent" -> draft
                "copy" -> draft.value.copy(creationTimestampMs = 2L)
                else -> Unit
            }
        }
        // The same config instance goes to the view model and to StickerKeyProvider, so both see
        // identical settings.
        val editorConfig = EditorConfig()
        val sessionParams = object : SessionParamsProvider {
            override val sessionParamsFile: File get() = sessionFile
        }
        return EditorViewModel(
            context = context,
            arEffectHandler = arEffectHandler,
            sessionHelper = sessionHelper,
            stickerLoader = fake<StickerLoader>(),
            maskRenderFactory = fake<IMaskRendererFactory>(),
            editorConfig = editorConfig,
            editorEffects = EditorEffects(emptyList(), emptyList(), emptyList(), emptyList()),
            stickerKeyProvider = StickerKeyProvider(editorConfig),
            typefaceProvider = fake<JallaLioTypefaceProvider>(),
            mediaSizeResolver = fake<MediaSizeResolver> { method, _ ->
                if (method.name == "resolveSize") Size(720, 1280) else Unit
            },
            mediaResolutionProvider = fake<MediaResolutionProvider> { _, _ -> VideoResolution.Exact.HD },
            videoPlayerProvider = VideoPlayerProvider(object : VideoPlayerFactory {
                // Returns the same player on every request, so playerCalls collects calls from
                // whichever player the view model obtains.
                override fun provideVideoPlayer(): VideoPlayer = player
            }),
            objectEffectEditorFeatureProvider = fake<ObjectEffectEditorFeatureProvider>(),
            effectsRepository = effectsRepository,
            exportParamsHolder = ExportParamsHolder(),
            draftManager = draftManager,
            confirmationDialogProvider = fake<ConfirmationDialogProvider>(),
            colorGenerator = fake<ColorGenerator>(),
            draftConfig = draftConfig,
            playerScaleType = PlayerScaleType.values().first(),
            sessionProvider = EditorSessionProvider(sessionParams),
            aspectRatioProvider = fake<AspectRatioProvider> { _, _ -> AspectRatio(9.0 / 16) },
            thumbCollectorsCache = ThumbCollectorsCache(context),
            thumbAspectProvider = fake<ThumbAspectProvider>(),
            backDialogProvider = fake<PopUpDialogProvider>(),
            captionsProcess = CaptionsProcess(
                sessionHelper,
                CaptionsProcessor(context, FFmpegAudioProcessor(FFmpeg(context)), fake<CaptionsLoader>(), CaptionResultsParser())
            ),
            autoCutMusicHelper = autoCutMusicHelper,
            autoCutConfigured = autoCutConfigured,
            advancedAudioVolumeParamsProvider = AdvancedAudioVolumeParamsProvider(context, effectsRepository),
            musicDataExtractor = fake<MusicDataExtractor>(),
            audioPlayer = fake<AudioPlayer>(),
            durationFormatter = fake<DurationFormatter> { _, _ -> "0:00" },
            musicTrackProvider = fake<ContentFeatureProvider<*, *>>() as ContentFeatureProvider<com.fenriro.sdk.core.data.TrackData, androidx.fragment.app.Fragment>,
            trackDataValidator = fake<TrackDataValidator>(),
            textStyles = TextStyles(),
            textRenderManager = TextRenderManager(context.assets)
        )
    }

    /**
     * E1: the editor opens only under a licence (captions and auto-cut read it). The stand-in
     * refuses, so opening stops before a player is asked for.
     */
    @Test
    fun openingTheEditorNeedsTheLicence() {
        val viewModel = newViewModel()
        val clips = listOf(clip(3000), clip(2000))

        // The refusal surfaces as an IllegalArgumentException thrown from onOpen itself, not as
        // posted state.
        assertThrows(IllegalArgumentException::class.java) {
            viewModel.onOpen(fake<SurfaceHolder>(), clips)
        }

        // Together with the null videoPlayer below, this shows the licence check comes before any
        // player is requested or touched.
        assertTrue(playerCalls.isEmpty())
        assertNull(viewModel.videoPlayer)
    }

    /** E12: auto-cut, though configured, stays off under a licence that does not grant it. */
    @Test
    fun autoCutIsGatedByTheLicence() {
        // The licence is entered and left inside try/finally so later tests do not inherit it,
        // even when the assertion fails.
        behindTheLicence()
        try {
            assertFalse(newViewModel(autoCutConfigured = true).supportsAutoCut)
        } finally {
            leaveTheLicence()
        }
    }

    /** E1: the clips handed to the preview take the added-audio volume stored in the session. */
    @Test
    fun previewClipsTakeTheSessionVolume() {
        // Written before the view model is built, so it sees volume 0.25 whenever it reads the
        // file.
        sessionFile.writeText("""{"additionalVolume":{"volume":0.25}}""")
        val viewModel = newViewModel()

        // Both clips come back with 0.25 as their additional audio volume while keeping their
        // order and their 3000 ms and 2000 ms durations.
        val synced = viewModel.syncVideoRangesAndVolume(listOf(clip(3000), clip(2000)))

        assertEquals(listOf(0.25f, 0.25f), synced.map { it.additionalAudioSourceVolume })
        assertEquals(listOf(3000L, 2000L), synced.map { it.durationMs })
    }

    /**
     * E2: picking a colour filter checks it in the list and picking it again goes back to none; a
     * filter restored from the session shows checked, found by its name.
     */
    @Test
    fun colorFilterSelectionAndRestoreShowInTheList() {
        val viewModel = newViewModel()
        // observeForever keeps every list the view model posts, so shown.last() is the state
        // currently on screen.
        val shown = mutableListOf<List<CheckableArEffect>>()
        viewModel.colorEffectData.observeForever { shown += it }
        val none = CheckableArEffect(viewModel.arEffectHandler.normalLutEffect, true, false)
        val warm = CheckableArEffect(ArEffect(name = "warm", uri = "luts/warm.png", typeId = 1000), false, true)
        viewModel.arEffectHandler.checkableLutsData.value = listOf(none, warm)

        // The restored name "warm" matches the second entry, giving checked flags [false, true]
        // for [none, warm].
        viewModel.restoredColorEffectData.value = Event("warm")
        assertEquals(listOf(false, true), shown.last().map { it.checked })

        // Picking an unchecked filter makes it the handler's last LUT; picking it again while
        // checked falls back to the normal LUT.
        viewModel.setLastLutEffect(warm)
        assertEquals(warm.arEffect, viewModel.arEffectHandler.getLastLutEffect())
        viewModel.setLastLutEffect(warm.copy(checked = true))
        assertEquals(none.arEffect, viewModel.arEffectHandler.getLastLutEffect())
    }

    /** E4: held visual and time effects are stored from the playhead on; undo takes the last back. */
    @Test
    fun visualAndTimeEffectsAreAppliedAndUndone() {
        val viewModel = newViewModel()
        // Two ranges of 3000 ms and 2000 ms give a 5000 ms timeline, and the playhead is put at
        // 1000 ms.
        viewModel.durationHelper.setVideoRanges(listOf(clip(3000), clip(2000)))
        viewModel.editorPositionUpdateData.value = 1000

        viewModel.prepareEditorEffects(2001)
        // The held effect starts at the playhead, 1000, and its uuid marks it as the effect being
        // applied.
        viewModel.startApplyingEffect(VHSDrawable())
        val applied = effectsRepository.effects.visualStack.single()
        assertEquals(1000, applied.startTotal)
        assertEquals(applied.provideUuid(), viewModel.editorApplyingEffect.value)
        // Moving the playhead to 2500 before stopping makes the effect span 1000 to 2500 ms and
        // clears the applying marker.
        viewModel.editorPositionUpdateData.value = 2500
        viewModel.stopApplyingEffect()
        assertEquals(2500, applied.endTotal)
        assertNull(viewModel.editorApplyingEffect.value)
        assertEquals(true, viewModel.effectsAppliedData.value)

        // Undo removes the only visual effect, so effectsAppliedData turns back to false.
        viewModel.undoLastEffect()
        assertFalse(effectsRepository.containsVisualEffect())
        assertEquals(false, viewModel.effectsAppliedData.value)

        viewModel.prepareEditorEffects(2002)
        // Slow motion is stored as a time effect, and undo removes it just as it removed the
        // visual one.
        viewModel.startApplyingEffect(SlowMotionEffectDrawable())
        assertTrue(effectsRepository.containsTimeEffect())
        viewModel.undoLastEffect()
        assertFalse(effectsRepository.containsTimeEffect())
    }

    /** E14: discarding closes the draft: the player is emptied and the draft reset. */
    @Test
    fun closingDraftWithoutSavingResetsDraft() {
        val viewModel = newViewModel()
        // Changed before closing so the two close tests can tell whether the session was saved:
        // the file reads 1f after discarding and 0.3f after saving.
        viewModel.setOriginalVideoVolume(0.3f)

        // Closing runs in a coroutine, so DraftClosed and the draft reset only appear after
        // idle().
        viewModel.closeDraft(false)
        idle()

        assertEquals(EditorViewModel.WaitingState.DraftClosed, viewModel.waitingState.value)
        assertTrue("resetPreviousDraft" in draftCalls)
        assertEquals(1f, SessionJsonSerializer.deserializeEditorEffects(sessionFile).videoVolume)
    }

    /** E14: saving on close writes the session (here the changed video volume) into the draft. */
    @Test
    fun closingDraftWithSavingWritesTheSessionFirst() {
        val viewModel = newViewModel()
        viewModel.setOriginalVideoVolume(0.3f)

        // Passing true writes the session file before the draft is reset, so the new volume is
        // there to read back.
        viewModel.closeDraft(true)
        idle()

        assertEquals(0.3f, SessionJsonSerializer.deserializeEditorEffects(sessionFile).videoVolume)
        assertEquals(EditorViewModel.WaitingState.DraftClosed, viewModel.waitingState.value)
        assertTrue("resetPreviousDraft" in draftCalls)
    }

    /** E14: with drafts off, Next serializes the session and goes on to export with no draft. */
    @Test
    fun nextWithoutDraftsGoesToExport() {
        val viewModel = newViewModel(DraftConfig.DISABLED)
        val results = mutableListOf<Pair<Boolean, Draft?>>()

        // The callback receives whether export is skipped and which draft, if any, goes with it.
        viewModel.onNext(VideoRangeList(listOf(clip(3000))), true) { skipExport, draft ->
            results += skipExport to draft
        }
        // contentIfNotHandled consumes the event, and with drafts disabled it must be
        // DoActionNext; the test runs it the way the screen would.
        val action = viewModel.nextActionData.value!!.contentIfNotHandled
            as EditorViewModel.EditorNextAction.DoActionNext
        action.onActionNext()
        idle()

        // Exactly one callback, with export not skipped and no draft, while the export parameters
        // hold the single 3000 ms clip and no action event is posted.
        assertEquals(listOf(false to null), results)
        assertEquals(3000L, viewModel.exportParamsHolder.exportTaskParams!!.videoRanges.data.single().durationMs)
        assertNull(viewModel.actionEventData.value)
    }
}
