package objecteditor

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Looper
import android.os.ParcelUuid
import android.view.SurfaceView
import androidx.test.core.app.ApplicationProvider
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.jallalio.ui.CaptionsListAdapter
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.veui.captions.CaptionsData
import java.time.Duration
import java.util.UUID
import androidx.fragment.app.FragmentActivity
import captions.CaptionsEvent
import com.fenriro.android.sdk.ve.timeline.captions.CaptionsBottomSheet
import captions.DiscardCaptionsEvent
import com.fenriro.sdk.core.data.ConnectionState
import com.fenriro.sdk.stubs.captions.CaptionsStandIn
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.processing.FFmpeg
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import com.fenriro.sdk.veui.captions.CaptionsProcessStatus
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.ui.JallaLioColorProvider
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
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
import fakes.hostFFmpeg
import fakes.helloAgainStandIn
import fakes.captionsProcessor
import fakes.clipWithSound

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
    private val player = PlayerRecord()

    @Before
    fun setUp() {
        context = ApplicationProvider.getApplicationContext()
        ffmpeg = hostFFmpeg(context, folder.newFolder("lib"))
        standIn = helloAgainStandIn()
    }

    @After
    fun tearDown() {
        stopKoin()
        processScope.cancel()
        standIn.close()
    }

    private fun viewModel(connection: ConnectionState = ConnectionState.CONNECTED): ObjectEffectEditorViewModel {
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
        captionsProcess = CaptionsProcess(sessionHelper, captionsProcessor(context, ffmpeg, standIn))
        return objectEditorViewModel(
            context, sessionHelper, captionsProcess, player, ObjectEffect.TextEffect::class.java, 2_000L,
            captionsMode = true, connection = connection
        )
    }

    /** The object editor opened on the clip, with its captions process started as the editor starts it. */
    private fun ObjectEffectEditorViewModel.openAndTranscribe(clip: VideoRecordRange) = apply {
        initPlayer(SurfaceView(context).holder, listOf(clip))
        player.callback!!.onRangeDurationsMsUpdated(listOf(0L..2_000L))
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

        vm.openAndTranscribe(clipWithSound(ffmpeg, folder.root))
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
        val clip = clipWithSound(ffmpeg, folder.root)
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

    // Offline, the sheet's retry does not start the captions again: the sheet is told instead.
    @Test
    fun retryingOfflineTellsTheSheetInsteadOfRestarting() {
        val vm = viewModel(ConnectionState.DISCONNECTED)

        vm.retryCaptions()

        assertEquals(Unit, vm.getFinishEvent().value?.peekContent())
    }

    // Discarding from the captions list removes the new captions and tells the sheet to go,
    // without closing the captions screen.
    @Test
    fun discardingRemovesTheNewCaptionsAndDismissesTheSheet() {
        val vm = viewModel().openAndTranscribe(clipWithSound(ffmpeg, folder.root))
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

        vm.openAndTranscribe(clipWithSound(ffmpeg, folder.root))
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

        // Only the last row has the margin that lets it scroll to the top, also after captions are
        // added after it and after the last one is removed.
        val list = view("captionsPreviewList") as RecyclerView
        val adapter = list.adapter as CaptionsListAdapter
        val first = adapter.currentList.single()
        fun caption(startMs: Long) = CheckableData(CaptionsData(UUID.randomUUID(), startMs, startMs + 100, "more"), false)
        fun hasMargin() = (0 until list.childCount).map { list.getChildAt(it) }.associate {
            list.getChildAdapterPosition(it) to ((it.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin != 0)
        }
        listOf(listOf(first, caption(2_000), caption(2_100)), listOf(first, caption(2_000))).forEach { captions ->
            adapter.submitList(captions)
            awaitMain { adapter.currentList == captions }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            assertEquals(captions.indices.associateWith { it == captions.lastIndex }, hasMargin())
        }
    }
}
