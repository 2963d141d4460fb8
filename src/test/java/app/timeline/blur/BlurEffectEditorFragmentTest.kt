/*
 * Opens BlurEffectEditorFragment in a Robolectric activity. Koin hands the fragment a view model
 * built around a fake player, with a session that an earlier view model already saved one circle
 * blur into. The test checks that the fragment gives the player its surface and restores the
 * circle. After it reports a 10 s clip and advances the clock, it checks that the action row shows
 * Cancel, Play, Done and Delete, and that tapping Square adds a square area after the circle.
 * Coroutine dispatchers are swapped to Unconfined for the test and restored afterwards.
 */
package app.timeline.blur

import android.app.Application
import android.content.Context
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.resource.ViewIds
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.VideoEditorEffectsRepository
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect.BlurEffect.ShapeType
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import fakes.PHONE
import fakes.assertControlsUsable
import fakes.controlShowing
import fakes.fake
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * E8 from its screen: BlurEffectEditorFragment opens on the video with its views bound, gives the
 * player its surface and shows the blur areas of the session with the blur buttons. Koin serves
 * the screen's model (built on interface fakes) as the flow module would.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = PHONE)
class BlurEffectEditorFragmentTest {

    /**
     * Set in setUp before each test.
     */
    private lateinit var context: Context
    private lateinit var sessionFile: File
    private lateinit var sessionHelper: EditorSessionHelper
    /**
     * Recorded by the fake player when the screen hands it a surface.
     */
    private var surfaceGiven: SurfaceHolder? = null
    /**
     * Recorded by the fake player, so the test can report durations as the player would.
     */
    private var playerCallback: VideoPlayer.Callback? = null

    /**
     * Builds a dispatcher set in which default shares the io dispatcher.
     */
    private fun dispatchers(main: CoroutineDispatcher, io: CoroutineDispatcher) =
        object : CoroutineDispatcherProvider.DispatcherProvider {
            override val main: CoroutineDispatcher = main
            override val default: CoroutineDispatcher = io
            override val io: CoroutineDispatcher = io
            override val unconfined: CoroutineDispatcher = Dispatchers.Unconfined
        }

    @Before
    fun setUp() {
        context = ApplicationProvider.getApplicationContext()
        // Unconfined for main and io makes coroutines run at once in the caller, so effects and
        // saves finish before the next line.
        CoroutineDispatcherProvider.set(dispatchers(Dispatchers.Unconfined, Dispatchers.Unconfined))
        // Each test starts from a session file holding an empty JSON object.
        sessionFile = File(context.cacheDir, "blur-screen-session.json").apply { writeText("{}") }
        // Both view models share this helper, so the second one reads what the first saved.
        sessionHelper = blurSessionHelper(context, sessionFile)
    }

    @After
    fun tearDown() {
        // Stops the Koin started by the test, then puts back Main and IO so later tests are not
        // left on Unconfined.
        stopKoin()
        CoroutineDispatcherProvider.set(dispatchers(Dispatchers.Main, Dispatchers.IO))
    }

    private fun viewModel(): BlurEffectEditorViewModel {
        // isPrepared answers true, setSurfaceHolder and setCallback keep their arguments, and
        // every other call does nothing.
        val player: VideoPlayer = fake { method, args ->
            when (method.name) {
                "isPrepared" -> true
                "setSurfaceHolder" -> { surfaceGiven = args[0] as SurfaceHolder; Unit }
                "setCallback" -> { playerCallback = args[0] as VideoPlayer.Callback?; Unit }
                else -> Unit
            }
        }
        // The fake formatter returns its first argument as text.
        return blurEffectEditorViewModel(
            context, sessionHelper, VideoEditorEffectsRepository(sessionHelper), player,
            durationFormatter = fake { _, args -> "${args[0]}" }
        )
    }

    /**
     * A getter, so each read builds a new clip.
     */
    private val clip
        get() = blurClip(context)

    /**
     * Gives each timeline item a plain View with no color, so the screen can lay out its timeline
     * without real drawing.
     */
    private val timelineViews = object : TimelineViewProvider {
        override fun provideView(context: Context, info: TimedEffect, timeMsPerPixel: Double): View = View(context)
        override fun updateViewIfNeeded(view: View, newEffect: TimedEffect, previousEffect: TimedEffect, timeMsPerPixel: Double) = Unit
        override fun provideBackgroundColor(context: Context, timedEffect: TimedEffect, alpha: Int): Int = 0
        override fun provideBackgroundOutlineResource(view: View): Int = android.R.drawable.btn_default
    }

    @Test
    fun blurScreenOpensOnTheVideoWithTheSessionsAreas() {
        // A session that already has one round blur area.
        val earlier = viewModel()
        // The earlier model is given a fake surface, since it only needs to add and save.
        earlier.initPlayer(fake<SurfaceHolder>(), listOf(clip))
        earlier.addBlurEffect(ShapeType.Circle)
        // Writes the circle area through the shared session helper into the session file.
        earlier.saveEffects()

        // A fresh model, so the circle can only come from the saved session.
        val vm = viewModel()
        startKoin {
            modules(module {
                // The factory returns the same instance each time, so the test can inspect the
                // model the fragment uses.
                factory { vm }
                // The qualifier that the fragment asks for when it needs its timeline views.
                single<TimelineViewProvider>(named("objectEffectTimelineViewProvider")) { timelineViews }
                factory<ImageLoader> { fake<ImageLoader>() }
            })
        }

        // setup() takes the activity through create, start and resume.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = BlurEffectEditorFragment.create(VideoRangeList(listOf(clip)), null)
        // commitNow adds the fragment synchronously, so requireView works right after.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        run {
            val view = fragment.requireView()
            // The player draws on the screen's surface.
            assertSame(view.findViewById<SurfaceView>(ViewIds.surfaceView)!!.holder, surfaceGiven)
            // The saved area is back, and with an area there the delete button joins circle and
            // square in the action row.
            val blur = vm.getEffects().filterIsInstance<ObjectEffect.BlurEffect>().single()
            // The area came back as the circle the earlier model added.
            assertEquals(ShapeType.Circle, blur.type)
            // The player and the thumbnails report the 10 s clip.
            vm.handleVideoThumbsMeta(ThumbCollectorThread.ResultVideoThumbsMeta(10_000_000, emptyList()))
            // One range from 0 to 10 000 ms, matching the 10 s clip.
            playerCallback!!.onRangeDurationsMsUpdated(listOf(0L..10_000L))
            // Laid out; the row takes one press per interval, counted from the device's start.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertControlsUsable(view)
            listOf("Cancel", "Play", "Done", "Delete").forEach { controlShowing(view, it) }
            // Tapping Square adds a new area and keeps the circle.
            controlShowing(view, "Square").performClick()
            // The list keeps insertion order: the restored circle first, then the new square.
            assertEquals(
                listOf(ShapeType.Circle, ShapeType.Square),
                vm.getEffects().filterIsInstance<ObjectEffect.BlurEffect>().map { it.type }
            )
        }
    }
}
