/*
 * Tests VideoTrimmerViewModel with real session, effects-repository and aspect objects wired
 * around interface fakes whose lambdas dispatch on the method name. setUp writes an empty JSON
 * session file and records every saveTrimmerSession call. viewModel() then builds a model for a
 * given EditorConfig and player, sharing those objects, and opens it on a SurfaceView before
 * returning it. Most tests call the model directly, flush the main looper with idle() and read
 * results through awaitResult. Two phone-sized tests instead host VideoTrimmerFragment or a bare
 * TrimmerView in an activity and drive them with taps, drags and draws.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.content.Context
import android.net.Uri
import android.os.Looper
import android.util.Size
import android.view.SurfaceView
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.SessionParamsProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerFactory
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.data.aspect.AspectsProvider
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.ve.data.VideoDrawParams
import com.fenriro.sdk.ve.data.VideoScaleType
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.NotEnoughDurationException
import com.fenriro.sdk.veui.data.OutOfRangeDurationException
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.ThumbAspect
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.TrimmerAction
import com.fenriro.sdk.veui.domain.VideoEditorEffectsRepository
import com.fenriro.sdk.veui.session.VideoTrimmerSessionProvider
import java.io.File
import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.ve.domain.VideoRangeList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.SystemClock
import android.view.MotionEvent
import androidx.core.view.isVisible
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.internal.FenriroVideoPlayer
import com.fenriro.sdk.playback.internal.exoplayer.ExoPlayerFactory
import com.fenriro.sdk.ve.ext.DurationHelper
import fakes.PHONE
import fakes.assertControlsUsable
import fakes.controlShowing
import fakes.fake
import fakes.testPatternVideo
import fakes.touch
import fakes.waitFor
import java.time.Duration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Range
import com.fenriro.sdk.veui.domain.TrimmerParams
import com.fenriro.sdk.veui.ui.widget.TrimmerView

/**
 * The trimmer's jobs through VideoTrimmerViewModel: T1 edit the clips and go on to the editor,
 * T2 add clips from the gallery, T3 set the original and added volumes; then the rules they rest
 * on. The licence keeps VideoCreationActivity's trimmer entry closed here, so the screen's model
 * is driven directly. Outside parts (player, dialogs, gallery) are interface fakes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoTrimmerViewModelTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    private lateinit var context: Context
    private lateinit var sessionFile: File
    /**
     * Gets one entry per saveTrimmerSession call, holding the ranges and transitions passed. Tests
     * that expect exactly one save use single(), which fails on zero saves or on two.
     */
    private val savedTrimmerSessions = mutableListOf<Pair<List<VideoRecordRange>, List<VisualTimedEffect>>>()
    private lateinit var effectsRepository: VideoEditorEffectsRepository
    private lateinit var sessionProvider: VideoTrimmerSessionProvider
    /**
     * Stored by the default fake player's setCallback and used by its seekTo to report the new
     * position back to the model.
     */
    private var playerCallback: VideoPlayer.Callback? = null
    /**
     * Last value given to the default fake player's setVolume; it stays null if the model never
     * sets a volume.
     */
    private var playerVolume: Float? = null

    /**
     * Each clip is a gallery source at speed 1 with audio, and its file name is built from
     * durationMs. Clips of equal length therefore share one file, which matters in the UI test,
     * where real video is written to these paths.
     */
    private fun clip(durationMs: Long, pip: Boolean = false) = VideoRecordRange(
        durationMs = durationMs,
        speed = 1f,
        sourceUri = Uri.fromFile(File(context.cacheDir, "clip$durationMs.mp4")),
        drawParams = VideoDrawParams(VideoScaleType.CenterCrop),
        type = VideoSourceType.GALLERY,
        pipApplied = pip,
        containsAudio = true
    )

    @Before
    fun setUp() {
        context = ApplicationProvider.getApplicationContext()
        // The file starts as an empty JSON object. t3 reads the stored volumes back from this same
        // file.
        sessionFile = File(context.cacheDir, "session.json").apply { writeText("{}") }
        val sessionParams = object : SessionParamsProvider {
            override val sessionParamsFile: File get() = sessionFile
        }
        // Only getSessionParamsFile and saveTrimmerSession have behaviour; every other call
        // returns Unit.
        val sessionHelper = fake<EditorSessionHelper> { method, args ->
            when (method.name) {
                "getSessionParamsFile" -> sessionFile
                "saveTrimmerSession" -> {
                    @Suppress("UNCHECKED_CAST")
                    savedTrimmerSessions += (args[0] as List<VideoRecordRange>) to (args[1] as List<VisualTimedEffect>)
                }
                else -> Unit
            }
        }
        effectsRepository = VideoEditorEffectsRepository(sessionHelper)
        // provide yields two aspects, 16:9 then 4:3. The UI test expects exactly two aspect tiles
        // and their two names from this list.
        val aspects = fake<AspectsProvider> { method, _ ->
            if (method.name == "provide") AspectsProvider.AspectsData(
                listOf(EditorAspectSettings._16_9, EditorAspectSettings._4_3)
            ) else Unit
        }
        sessionProvider = VideoTrimmerSessionProvider(sessionParams, aspects)
        // Kept in fields so that every model that viewModel() builds in a test shares these
        // instances, and the session provider asserted in t1.
        this.aspects = aspects
        this.sessionHelper = sessionHelper
    }

    private lateinit var aspects: AspectsProvider
    private lateinit var sessionHelper: EditorSessionHelper

    /**
     * By default the player is a fake that plays nothing; the UI test passes the real
     * FenriroVideoPlayer instead. Each model is opened on a new SurfaceView holder before it is
     * returned.
     */
    private fun viewModel(
        config: EditorConfig = EditorConfig(),
        player: VideoPlayer = fake { method, args ->
            when (method.name) {
                "setCallback" -> playerCallback = args[0] as VideoPlayer.Callback?
                // The fake plays nothing; a seek reports the new position as a player does.
                "seekTo" -> playerCallback?.onVideoPositionChanged(args[0] as Int)
                "setVolume" -> playerVolume = args[0] as Float
                else -> Unit
            }
        }
    ): VideoTrimmerViewModel {
        return VideoTrimmerViewModel(
            context = context,
            videoDecoderFactory = fake(),
            editorSessionHelper = sessionHelper,
            draftManager = fake(),
            editorConfig = config,
            mediaSizeResolver = fake { method, _ -> if (method.name == "resolveSize") Size(720, 1280) else Unit },
            mediaResolutionProvider = fake { _, _ -> VideoResolution.Exact.values().first() },
            mediaDataProvider = fake(),
            confirmationDialogProvider = fake(),
            aspectsProvider = aspects,
            hardwareClassProvider = fake(),
            vibrationManager = fake(),
            timelineDurationFormatter = DurationFormatter(),
            videoTrimmerSessionProvider = sessionProvider,
            videoPlayerProvider = VideoPlayerProvider(fake<VideoPlayerFactory> { _, _ -> player }),
            audioPlayer = fake(),
            audioDurationExtractor = com.fenriro.sdk.core.media.DurationExtractor(false),
            videoDurationExtractor = com.fenriro.sdk.core.media.DurationExtractor(true),
            isSingleVideoMode = false,
            thumbAspectProvider = fake<ThumbAspectProvider> { _, _ -> ThumbAspect.ByVideo },
            thumbCollectorsCache = ThumbCollectorsCache(context),
            trimmerActionsProvider = DefaultTrimmerActionsProvider(),
            editor = EditorEffects(
                emptyList(), emptyList(), emptyList(),
                VideoEffectsHelper.takeAvailableTransitionEffects(context)
            ),
            effectsRepository = effectsRepository,
            advancedAudioVolumeParamsProvider = AdvancedAudioVolumeParamsProvider(context, effectsRepository)
        ).also { it.onOpen(SurfaceView(context).holder) }
    }

    /**
     * Runs the main-looper tasks that are due now without advancing the clock. Delayed work needs
     * idleFor, as used in the UI tests.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun VideoTrimmerViewModel.seekAndIdle(positionMs: Int) {
        // With the default fake, the seek reports the position to the model's callback before
        // returning, and idle then runs whatever the model queued in response.
        videoPlayer!!.seekTo(positionMs)
        idle()
    }

    /**
     * Polls up to 200 times, about 2 s of sleeps, taking each unhandled event from trimResult.
     * Progress results are remembered but do not end the wait, so the first non-Progress result is
     * returned. If time runs out, the last result seen is returned instead, which may be Progress
     * or null.
     */
    private fun VideoTrimmerViewModel.awaitResult(): VideoTrimmerViewModel.TrimmerResult? {
        var last: VideoTrimmerViewModel.TrimmerResult? = null
        repeat(200) {
            idle()
            // The cast to Event is unchecked. A null from getContentIfNotHandled leaves last as it
            // was.
            trimResult.value?.let { (it as Event<VideoTrimmerViewModel.TrimmerResult?>).getContentIfNotHandled() }
                ?.let { last = it }
            if (last !is VideoTrimmerViewModel.TrimmerResult.Progress && last != null) return last
            Thread.sleep(10)
        }
        return last
    }

    @Test
    fun t1_trimsSplitsRotatesDeletesReordersJoinsAndOpensTheEditor() {
        val first = clip(4000)
        val second = clip(3000)
        val vm = viewModel()
        vm.setVideoRanges(listOf(first, second), null, null)

        // Index 1 is the 3 s clip. It is rotated before the split, and the part kept from it still
        // carries ROTATION_90 at the end.
        assertTrue(vm.thumbSelectVideo(1))
        vm.onActionClicked(TrimmerAction.ROTATE)
        // 5 s into the video is 1 s into the second clip.
        vm.seekAndIdle(5000)
        vm.onActionClicked(TrimmerAction.SPLIT)
        // [first, second 0..1 s, second 1..3 s]; the last part moves to the front.
        vm.moveClip(2, 0)
        // After the move the list is [second 1..3 s, first, second 0..1 s]. Index 1, the untouched
        // 4 s clip, is trimmed to 0.5–3.5 s, and index 2 is deleted.
        vm.thumbSelectVideo(1)
        vm.showPanel(VideoTrimmerViewModel.Panel.TRIM)
        vm.onTrimRangeChanged(android.util.Range(500L, 3500L), isInProgress = false)
        vm.thumbSelectVideo(2)
        vm.onActionClicked(TrimmerAction.DELETE)
        // Two clips are left: second 1..3 s (2 s) then first 0.5..3.5 s (3 s). The transition goes
        // on clip 0, the only one followed by another.
        vm.thumbSelectVideo(0)
        vm.showPanel(VideoTrimmerViewModel.Panel.TRANSITIONS)
        vm.selectTransition(vm.transitions.value!!.first().data)
        vm.selectAspect(EditorAspectSettings._4_3)

        // Done both saves the session and emits the result. The checks below require the saved
        // ranges to equal the returned ones.
        vm.performDoneAction()
        val result = vm.awaitResult() as VideoTrimmerViewModel.TrimmerResult.Success

        val ranges = result.videoRecordRanges
        assertEquals(2, ranges.size)
        assertEquals(second.sourceUri, ranges[0].sourceUri)
        assertEquals(1000L to 3000L, ranges[0].playFromMs to ranges[0].playToMs)
        assertEquals(Rotation.ROTATION_90, ranges[0].rotation)
        // The 4 s clip is matched by mediaId rather than URI, and its 0.5–3.5 s trim survives the
        // move to second place.
        assertEquals(first.mediaId, ranges[1].mediaId)
        assertEquals(500L to 3500L, ranges[1].playFromMs to ranges[1].playToMs)
        // The chosen aspect ends up in the session provider's current session, not in the result.
        assertEquals(EditorAspectSettings._4_3, sessionProvider.currentSession.aspect.value)
        val (savedRanges, savedTransitions) = savedTrimmerSessions.single()
        assertEquals(ranges, savedRanges)
        // One transition joins the two clips, half a second each side of the cut at 2 s.
        assertEquals(1500, savedTransitions.single().startTotal)
        assertEquals(2500, savedTransitions.single().endTotal)
    }

    @Test
    fun t2_addsClipsFromTheGalleryAfterTheCurrentOnes() {
        val vm = viewModel()
        val own = clip(2000)
        vm.setVideoRanges(listOf(own), null, null)
        // The screen observes the clip thumbs; they follow the clips only while observed.
        vm.checkableVideoThumbs.observeForever {}
        val picked = listOf(clip(1500), clip(2500))

        // The picked clips are appended after the existing one in pick order, and the observed
        // thumb list grows to three with them.
        vm.addFromGallery(picked)

        assertEquals(listOf(own) + picked, vm.videoData.value!!.ranges)
        assertEquals(3, vm.checkableVideoThumbs.value!!.size)
    }

    @Test
    fun t3_setsOriginalAndAddedVolumeAndKeepsThemOnApply() {
        val vm = viewModel()
        // A clip with pip applied; with it, getVolumeParams reports that the added-source volume
        // is available.
        vm.setVideoRanges(listOf(clip(2000, pip = true)), null, null)

        val params = vm.getVolumeParams()
        assertEquals(100, params.originalVolume)
        assertTrue(params.additionalAvailable)
        // Volumes are set as percentages and end up as fractions. Here 40 becomes 0.4 on the
        // player and in the file, and 70 becomes 0.7 on the clip and in the file.
        vm.setOriginalVolume(40)
        vm.setAdditionalVolume(70)
        vm.applyVolumeChanges()
        // Gives the apply step about a second of looper runs and sleeps before the player, the
        // clip and the session file are read.
        repeat(100) { idle(); Thread.sleep(10) }

        assertEquals(0.4f, playerVolume!!, 0.001f)
        assertEquals(0.7f, vm.currentVideoRecordRanges.single().additionalAudioSourceVolume, 0.001f)
        // Reads the same session.json that setUp created, so the assertions prove the volumes
        // reached the file and not just memory.
        val stored = SessionJsonSerializer.deserializeEditorEffects(sessionFile)
        assertEquals(0.4f, stored.videoVolume, 0.001f)
        assertEquals(0.7f, stored.additionalSourceVolume, 0.001f)
    }

    // Rules the jobs rest on

    @Test
    fun discardingTheVolumeSheetRestoresTheVolumesItOpenedWith() {
        val vm = viewModel()
        vm.setVideoRanges(listOf(clip(2000)), null, null)
        vm.getVolumeParams()
        vm.setOriginalVolume(10)

        // The change to 10 (0.1) is dropped, and the repository goes back to 1, the full volume it
        // had when the params were read.
        vm.discardVolumeChanges()

        assertEquals(1f, effectsRepository.originalVideoVolume, 0.001f)
    }

    @Test
    fun theOnlyClipCannotBeDeletedNorSplitTooNearItsEdge() {
        val vm = viewModel()
        val only = clip(2000)
        // The screen observes the actions; the split action follows the position only while observed.
        vm.trimmerActions.observeForever {}
        vm.setVideoRanges(listOf(only), null, null)

        // With a single clip, delete only posts the delete error event.
        vm.delete()
        assertEquals(R.string.trimmer_error_delete, vm.errorMessage.value!!.getContentIfNotHandled())
        // 100 ms into the 2 s clip: a split there is refused, and the observed SPLIT action is
        // shown unchecked.
        vm.seekAndIdle(100)
        vm.split()
        assertEquals(R.string.trimmer_error_split, vm.errorMessage.value!!.getContentIfNotHandled())
        // Neither refused action changed the clip list.
        assertEquals(listOf(only), vm.videoData.value!!.ranges)
        assertFalse(vm.trimmerActions.value!!.first { it.data == TrimmerAction.SPLIT }.checked)
    }

    @Test
    fun theLastClipTakesNoTransitionAndTheGalleryStopsAtTheLimit() {
        // maxMediaSources is 2 and two clips are set, so the list is already full before the
        // gallery pick.
        val vm = viewModel(EditorConfig(maxMediaSources = 2))
        vm.setVideoRanges(listOf(clip(2000), clip(2000)), null, null)
        vm.thumbSelectVideo(1)
        vm.showPanel(VideoTrimmerViewModel.Panel.TRANSITIONS)

        // Clip 1 is the last clip, with nothing after it to join, so choosing a transition for it
        // only posts an error.
        vm.selectTransition(vm.transitions.value!!.first().data)
        assertEquals(R.string.err_transition_disabled, vm.errorMessage.value!!.getContentIfNotHandled())
        vm.addFromGallery(listOf(clip(1000)))
        assertEquals(R.string.err_trimmer_max_videos, vm.errorMessage.value!!.getContentIfNotHandled())
        assertEquals(2, vm.videoData.value!!.ranges.size)
    }

    @Test
    fun doneRefusesAVideoShorterOrLongerThanTheEditorAllows() {
        // A total of 2000 ms falls below the 3000 minimum, and 4000 + 2000 = 6000 ms exceeds the
        // 5000 maximum.
        val config = EditorConfig(minTotalVideoDurationMs = 3000, maxTotalVideoDurationMs = 5000)
        val short = viewModel(config).apply { setVideoRanges(listOf(clip(2000)), null, null) }
        short.performDoneAction()
        assertTrue((short.awaitResult() as VideoTrimmerViewModel.TrimmerResult.Failure).reason is NotEnoughDurationException)

        val long = viewModel(config).apply { setVideoRanges(listOf(clip(4000), clip(2000)), null, null) }
        long.performDoneAction()
        assertTrue((long.awaitResult() as VideoTrimmerViewModel.TrimmerResult.Failure).reason is OutOfRangeDurationException)
        // Neither refused Done saved a session.
        assertTrue(savedTrimmerSessions.isEmpty())
    }

    /**
     * T1 on a phone: the trimmer shows its clips and actions, the aspect button brings up the
     * aspects, a tap on a clip in the timeline the transitions that may follow it, and the volume
     * action its sheet; each aspect tile shows its name. The preview (the program's own player, on
     * clips made by ffmpeg) pauses and plays again at its button, which shows what a press does;
     * Trim shows the edited clip between its handles, and the clip trimmed by dragging its right
     * handle keeps its trimmed length while the preview plays again.
     */
    @Test
    @Config(qualifiers = PHONE)
    fun trimmerOpensWithItsViewsBoundAndClipThumbnails() {
        val clips = listOf(clip(2000), clip(3000, pip = true))
        // Gives each clip's path real content, passing its length in whole seconds, 2 and 3, so
        // the real player and the thumbnails have media to read.
        clips.forEach { testPatternVideo(File(it.sourceUri.path!!), (it.durationMs / 1000).toInt()) }
        val durationHelper = DurationHelper()
        // The real player and its ExoPlayer factory share one DurationHelper.
        val vm = viewModel(player = FenriroVideoPlayer(fake(), durationHelper, ExoPlayerFactory(context) { durationHelper }, context))
        val loaded = mutableListOf<Uri>()
        val imageLoader = fake<ImageLoader> { method, args ->
            if (method.name == "loadImage") loaded += args[1] as Uri else Unit
        }
        // Koin serves this prebuilt model and the recording image loader, so the test can read the
        // model's state while it drives the views.
        startKoin { modules(module { viewModel { vm }; single { imageLoader } }) }

        val fragment = VideoTrimmerFragment.newInstance(VideoRangeList(clips), null, false, null, false)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // One second of looper time for the fragment to bind its views and request thumbnails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        run {
            val thumbs = fragment.binding.trimmerThumbsRecyclerView
            // The two clips and the item that adds more.
            assertEquals(3, thumbs.adapter!!.itemCount)
            // distinct() removes repeated loads of the same URI; what remains must be each clip's
            // URI, in clip order.
            assertEquals(clips.map { it.sourceUri }, loaded.distinct())
            val actions = fragment.binding.trimmerTimelineActionButtonsRecyclerView.adapter as RecyclerView.Adapter<*>
            // With a picture-in-picture clip the volume action joins the four others.
            assertEquals(5, actions.itemCount)
        }
        val view = fragment.requireView()
        assertControlsUsable(view)
        controlShowing(view, "Play")
        controlShowing(view, "Add")

        // The first press opens the aspect list. The same button is pressed again before the
        // timeline tap.
        controlShowing(view, "Aspect").performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(2, fragment.binding.trimmerAspectsRecyclerView.childCount)
        assertControlsUsable(view)
        // Each aspect tile shows its name on its placeholder art.
        listOf("16:9", "4:3").forEach { controlShowing(view, it) }

        controlShowing(view, "Aspect").performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val timeline = fragment.binding.trimmerTimelineView
        // The player line is in the middle: just after it lies the start of the first clip.
        val x = timeline.width / 2f + 5f
        val y = timeline.height / 2f
        val time = SystemClock.uptimeMillis()
        // A down and an up 50 ms apart at the same point, so the timeline gets a tap rather than a
        // drag.
        timeline.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        timeline.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(fragment.binding.trimmerTransitionsRecyclerView.isVisible)
        assertTrue(fragment.binding.trimmerTransitionsRecyclerView.childCount > 0)
        assertControlsUsable(view)

        // The preview should already be playing on its own, past 300 ms, before the pause button
        // is tried.
        waitFor { vm.playerState.value == PlayerState.PLAYING && vm.playerPositionMs.value!! > 300 }
        assertTrue(fragment.binding.trimPlayButton.isShown)
        fragment.binding.trimPlayButton.performClick()
        waitFor { vm.playerState.value != PlayerState.PLAYING }
        val pausedAt = vm.playerPositionMs.value
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // A second of looper time leaves the position where it paused, so playback really stopped.
        assertEquals(pausedAt, vm.playerPositionMs.value)
        // Play and Pause again: each press changes what plays and the button's image.
        fun image() = shadowOf(fragment.binding.trimPlayButton.drawable).createdFromResId
        assertEquals(R.drawable.ic_player_action_play, image())
        fragment.binding.trimPlayButton.performClick()
        // Playback resumes from the paused spot: the position must pass it by more than 300 ms.
        waitFor { vm.playerPositionMs.value!! > pausedAt!! + 300 }
        assertEquals(R.drawable.ic_player_action_pause, image())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        fragment.binding.trimPlayButton.performClick()
        waitFor { image() == R.drawable.ic_player_action_play }
        val pausedAgainAt = vm.playerPositionMs.value
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(pausedAgainAt, vm.playerPositionMs.value)

        controlShowing(view, context.getString(TrimmerAction.TRIM.nameResId)).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val trimmer = fragment.binding.singleTrimmerView
        assertTrue(trimmer.isShown)
        val edited = vm.currentWindow
        // The press lands 2 px past the image area's right edge to catch the right handle, then
        // moves to the area's middle. The window should halve, so the trimmed length must be half
        // the clip's, within 100 ms.
        val end = trimmer.imageAreaStart + trimmer.imageAreaWidth + 2f
        val half = end - trimmer.imageAreaWidth / 2f
        trimmer.touch(end to trimmer.height / 2f, half to trimmer.height / 2f, half to trimmer.height / 2f)
        shadowOf(Looper.getMainLooper()).idle()
        val trimmed = vm.currentVideoRecordRanges[edited]
        val trimmedMs = trimmed.playToMs - trimmed.playFromMs
        assertEquals(clips[edited].durationMs / 2.0, trimmedMs.toDouble(), 100.0)
        // The total-time label must show the trimmed length, formatted by the model's own
        // formatter.
        assertEquals(vm.timelineDurationFormatter.format(trimmedMs), fragment.binding.singleTrimmerTotalTimeView.text.toString())

        // Letting go plays the preview again, from its start: the position moves on.
        waitFor { vm.playerState.value == PlayerState.PLAYING }
        val playedFrom = vm.playerPositionMs.value!!
        // Waits until the position leaves a ±300 ms band around where playback restarted.
        waitFor { vm.playerPositionMs.value!! !in playedFrom - 300..playedFrom + 300 }
        // Playing again leaves the trimmed range untouched.
        assertEquals(trimmed, vm.currentVideoRecordRanges[edited])
        assertEquals(vm.timelineDurationFormatter.format(trimmedMs), fragment.binding.singleTrimmerTotalTimeView.text.toString())
        assertControlsUsable(view)

        // The volume action's sheet shows its Cancel and OK on a usable sheet.
        controlShowing(view, activity.getString(R.string.trimmer_action_volume)).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The volume sheet is a child fragment of the trimmer, found by its tag.
        val sheet = fragment.childFragmentManager.findFragmentByTag(AdvancedAudioVolumeBottomSheet.TAG)!!.requireView()
        assertControlsUsable(sheet)
        listOf("Cancel", "OK").forEach { controlShowing(sheet, it) }
        activity.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
    }

    /**
     * T1's trim strip on a clip six times its window: a drag that a parent takes over (a cancel)
     * leaves the strip ready for the next drag, which moves the right handle; and a fling scrolls
     * on frame by frame until it reports its final range.
     */
    @Test
    @Config(qualifiers = PHONE)
    fun theTrimStripTakesADragAfterACancelAndSettlesAfterAFling() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val trimmer = TrimmerView(activity)
        activity.setContentView(trimmer)
        val reports = mutableListOf<Pair<Range<Long>, Boolean>>()
        // Records every range report with its in-progress flag; the test reads only the latest
        // report each time.
        trimmer.actionCallback = object : TrimmerView.ActionCallback {
            override fun onLoadThumbs(thumbParams: TrimmerView.ThumbParams) = Unit
            override fun onRangeChanged(range: Range<Long>, position: Long, isInProgress: Boolean) {
                reports += range to isInProgress
            }
        }
        // Lets the activity lay the view out, so it has a size before setParams and the touch
        // positions below are computed.
        idle()
        // The window starts as Range(0, 10_000), 10 s long, so halving it should give about 5_000.
        trimmer.setParams(TrimmerParams(Uri.EMPTY, 60_000_000, 10_000_000, 1_000_000, 60_000, Range(0L, 10_000L), 100, 1.0))
        val y = trimmer.height / 2f
        val middle = trimmer.imageAreaStart + trimmer.imageAreaWidth / 2f
        val end = trimmer.imageAreaStart + trimmer.imageAreaWidth + 2f
        val time = SystemClock.uptimeMillis()
        trimmer.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, middle, y, 0))
        trimmer.dispatchTouchEvent(MotionEvent.obtain(time, time + 16, MotionEvent.ACTION_CANCEL, middle, y, 0))
        // The right handle is dragged from just past the image area to its middle, so the length
        // goes from 10 000 to about 5 000, within 200.
        trimmer.touch(end to y, middle to y, middle to y)
        val (halved, inProgress) = reports.last()
        assertFalse(inProgress)
        assertEquals(5_000.0, (halved.upper - halved.lower).toDouble(), 200.0)

        // Quick 100 px steps to the left from the middle move the strip, not a handle. The final
        // check expects this to carry the window later in the clip.
        trimmer.touch(middle to y, middle - 100 to y, middle - 200 to y, middle - 300 to y)
        val flungFrom = reports.last().first
        val canvas = Canvas(Bitmap.createBitmap(trimmer.width, trimmer.height, Bitmap.Config.ARGB_8888))
        var frames = 0
        // Draws a frame and advances 16 ms for as long as the view keeps invalidating itself. The
        // cap of 1000 frames stops a fling that never settles from hanging the test.
        do {
            shadowOf(trimmer).clearWasInvalidated()
            trimmer.draw(canvas)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        } while (shadowOf(trimmer).wasInvalidated() && ++frames < 1000)
        val (settled, stillMoving) = reports.last()
        assertFalse(stillMoving)
        // The fling must carry the window more than 1 s beyond where the drag left it, while
        // keeping the length that the handle drag set.
        assertTrue("$flungFrom -> $settled after $frames frames", settled.lower > flungFrom.lower + 1_000)
        assertEquals(halved.upper - halved.lower, settled.upper - settled.lower)
    }
}
