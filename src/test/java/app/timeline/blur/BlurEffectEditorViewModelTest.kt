package app.timeline.blur

import android.app.Application
import android.content.Context
import android.util.Size
import android.view.SurfaceHolder
import androidx.test.core.app.ApplicationProvider
import app.state.PlaybackBlockReason
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.effects.ve.blur.BlurEffectDrawable
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.VideoEditorEffectsRepository
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect.BlurEffect.ShapeType
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import objecteditor2.ObjectEditorConfig
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import fakes.fake

/**
 * E8, blur areas of the video, through BlurEffectEditorViewModel: a blur area is added at the
 * playhead, goes to the video's effects, and its time and place follow the edits; then the rules
 * it rests on (tracks, the playback block near the end, the saved session and discarding edits).
 * The player, dialogs and mask renderer are interface fakes; the effects repository is the real
 * one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BlurEffectEditorViewModelTest {

    private lateinit var context: Context
    private lateinit var sessionFile: File
    private lateinit var repository: VideoEditorEffectsRepository
    private lateinit var sessionHelper: EditorSessionHelper
    private var playerCallback: VideoPlayer.Callback? = null

    private fun unconfined() = object : CoroutineDispatcherProvider.DispatcherProvider {
        override val main: CoroutineDispatcher = Dispatchers.Unconfined
        override val default: CoroutineDispatcher = Dispatchers.Unconfined
        override val io: CoroutineDispatcher = Dispatchers.Unconfined
        override val unconfined: CoroutineDispatcher = Dispatchers.Unconfined
    }

    @Before
    fun setUp() {
        context = ApplicationProvider.getApplicationContext()
        // Restoring and saving run on these dispatchers; unconfined, they finish inside the call.
        CoroutineDispatcherProvider.set(unconfined())
        sessionFile = File(context.cacheDir, "blur-session.json").apply { writeText("{}") }
        sessionHelper = blurSessionHelper(context, sessionFile)
        repository = VideoEditorEffectsRepository(sessionHelper)
    }

    @After
    fun tearDown() {
        CoroutineDispatcherProvider.set(object : CoroutineDispatcherProvider.DispatcherProvider {
            override val main: CoroutineDispatcher = Dispatchers.Main
            override val default: CoroutineDispatcher = Dispatchers.Default
            override val io: CoroutineDispatcher = Dispatchers.IO
            override val unconfined: CoroutineDispatcher = Dispatchers.Unconfined
        })
    }

    private fun viewModel(): BlurEffectEditorViewModel {
        val player: VideoPlayer = fake { method, args ->
            when (method.name) {
                "isPrepared" -> true
                "setCallback" -> { playerCallback = args[0] as VideoPlayer.Callback?; Unit }
                else -> Unit
            }
        }
        return blurEffectEditorViewModel(context, sessionHelper, repository, player)
    }

    private val clip
        get() = blurClip(context)

    /** Opens the editor on one 10 s clip, as the fragment does once its surface is there. */
    private fun open(vm: BlurEffectEditorViewModel) {
        vm.initPlayer(fake<SurfaceHolder>(), listOf(clip))
        vm.handleVideoThumbsMeta(ThumbCollectorThread.ResultVideoThumbsMeta(10_000_000, emptyList()))
        playerCallback?.onRangeDurationsMsUpdated(listOf(0L..10_000L))
        vm.getPositionLiveData().value = 0
    }

    private fun blurs(vm: BlurEffectEditorViewModel) = vm.getEffects().filterIsInstance<ObjectEffect.BlurEffect>()

    @Test
    fun addedBlurAreaGoesToTheVideoAndFollowsItsEdits() {
        val vm = viewModel()
        open(vm)
        vm.getPositionLiveData().value = 1_000

        vm.addBlurEffect(ShapeType.Circle)

        val blur = blurs(vm).single()
        assertEquals(1_000L, blur.startOnTimelineMs)
        assertEquals(3_000L, blur.effectDurationMs)
        assertEquals(0, blur.timelineIndex)
        assertEquals(ShapeType.Circle, blur.type)
        assertEquals("Blur 1", blur.title)
        assertTrue(blur.selected)
        assertEquals(blur, vm.getSelectedEffectData().value)
        // A 1080 x 1920 video: the mask covers the whole frame.
        assertEquals(Size(1080, 1920), Size(blur.maskBitmap.width, blur.maskBitmap.height))

        val timed = repository.findEffect(blur.uuid.uuid) as VisualTimedEffect
        assertTrue(timed.drawable is BlurEffectDrawable)
        assertEquals(1_000, timed.startTotal)
        assertEquals(4_000, timed.endTotal)

        // Moved on the timeline: the video's effect takes the new time.
        vm.updateEffect(blur.copy(startOnTimelineMs = 5_000, effectDurationMs = 2_000))
        val retimed = repository.findEffect(blur.uuid.uuid)!!
        assertEquals(5_000, retimed.startTotal)
        assertEquals(7_000, retimed.endTotal)

        // Moved on the board: the area takes the new place.
        val place = ObjectEffectCoordinatesParams(100f, 200f, 300f, 300f, 1f, 0f)
        vm.updateEffectPosition(blurs(vm).single(), place)
        assertEquals(place, blurs(vm).single().coordinatesParams)
        assertSame(blur.maskBitmap, blurs(vm).single().maskBitmap)
    }

    @Test
    fun blurAreaThatFitsNoTrackOpensANewTrack() {
        val vm = viewModel()
        open(vm)
        assertEquals(ObjectEditorConfig().objectInitialTimelineCount, vm.getTrackCount())

        repeat(3) { vm.addBlurEffect(ShapeType.Square) }

        assertEquals(listOf(0, 1, 2), blurs(vm).map { it.timelineIndex }.sorted())
        assertEquals(3, vm.getTrackCount())
        // Titles keep counting up, and only the newest area is selected.
        assertEquals(listOf(1, 2, 3), blurs(vm).map { it.titleIndex }.sorted())
        assertEquals(listOf(false, false, true), blurs(vm).sortedBy { it.titleIndex }.map { it.selected })
    }

    @Test
    fun playbackAndNewAreasAreBlockedWhenTooLittleVideoIsLeft() {
        val vm = viewModel()
        open(vm)

        vm.getPositionLiveData().value = 5_000
        assertEquals(null, vm.getCurrentEditState())
        assertTrue(vm.ensureNoEffectSelected())

        // 50 ms left, less than the 100 ms minimum of an effect.
        vm.getPositionLiveData().value = 9_950
        assertEquals(PlaybackBlockReason.MinDuration, vm.getCurrentEditState())
        assertFalse(vm.ensureNoEffectSelected())
        assertEquals(PlaybackBlockReason.MinDuration, vm.getEventsData().value?.getContentIfNotHandled())
    }

    @Test
    fun savedAreasComeBackAndDiscardingEditsRestoresTheirTime() {
        val first = viewModel()
        open(first)
        first.addBlurEffect(ShapeType.Square)
        val saved = blurs(first).single()
        first.saveEffects()
        assertEquals(1, JSONObject(sessionFile.readText()).getJSONArray("pixelateOnVideo").length())

        // A new editor session on the same session file.
        repository = VideoEditorEffectsRepository(sessionHelper)
        val vm = viewModel()
        vm.selectedUuid = saved.uuid
        open(vm)

        val restored = blurs(vm).single()
        assertEquals(saved.uuid, restored.uuid)
        assertEquals(ShapeType.Square, restored.type)
        assertEquals(saved.coordinatesParams, restored.coordinatesParams)
        assertEquals(restored, vm.getSelectedEffectData().value)
        assertFalse(vm.containsChanges())
        // An area of the saved session keeps its files.
        assertFalse(vm.canDeleteEffect(restored))

        vm.updateEffect(restored.copy(startOnTimelineMs = 6_000))
        assertTrue(vm.containsChanges())
        assertEquals(6_000, repository.findEffect(saved.uuid.uuid)!!.startTotal)
        vm.addBlurEffect(ShapeType.Circle)
        val added = blurs(vm).single { it.uuid != saved.uuid }

        vm.discardChanges()
        assertEquals(saved.startOnTimelineMs.toInt(), repository.findEffect(saved.uuid.uuid)!!.startTotal)
        // An area added in this session leaves the video.
        assertNull(repository.findEffect(added.uuid.uuid))
        assertNotEquals(6_000L, blurs(vm).single { it.uuid == saved.uuid }.startOnTimelineMs)
    }
}
