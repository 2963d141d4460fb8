/*
 * Drives ObjectEffectEditorViewModel directly under Robolectric, with every collaborator replaced.
 * setUp builds a fake EditorSessionHelper backed by a real JSON file in the cache directory, plus
 * counters for saved bitmaps and cleared files, and viewModel() wires it and a fake sticker loader
 * into objectEditorViewModel for a 10 s video. Tests either call the view model at once, or first
 * call open(), which attaches the player and reports a duration so the session's saved objects are
 * restored. Work that finishes on background coroutines or the main looper is waited for with
 * awaitMain. The session file and counters are shared by every view model built in one test, which
 * lets a second instance reopen what a first one saved.
 */
package objecteditor

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.ParcelUuid
import android.view.SurfaceView
import androidx.test.core.app.ApplicationProvider
import app.state.PlaybackBlockReason
import com.fenriro.sdk.ve.processing.FFmpeg
import com.fenriro.sdk.ve.processing.FFmpegAudioProcessor
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.StickerLoadingException
import com.fenriro.sdk.veui.data.captions.CaptionResultsParser
import com.fenriro.sdk.veui.data.captions.CaptionsLoader
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.data.captions.CaptionsProcessor
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.jallalio.JallaLioAppearanceParams
import java.io.File
import java.nio.ByteBuffer
import java.util.UUID
import objecteditor2.ObjectEditorConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import fakes.fake
import fakes.clip

/**
 * The object editor's jobs through ObjectEffectEditorViewModel, as ObjectEffectEditorFragment
 * drives it: E5 a text is added on the timeline and edited, E6 a sticker is added and its hi-res
 * GIF replaces the preview, E13 an object is moved and trimmed on the timeline; then the rules they
 * rest on (row choice, the minimum-duration block, discard, save). The player and session files
 * are not started: outside parts are interface fakes (objectEditorViewModel).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ObjectEffectEditorViewModelTest {

    private lateinit var context: Context
    private lateinit var sessionFile: File
    /**
     * The uuid from each saveTextBitmap call, in order; tests compare it to see which adds, edits
     * and discards wrote a text's bitmap.
     */
    private val savedTextBitmaps = mutableListOf<ParcelUuid>()
    /**
     * Counts clearFiles calls; discarding this session's new objects is expected to make one,
     * while edited saved objects leave it at 0.
     */
    private var clearedFiles = 0
    /**
     * When true, the fake loader throws NotFound, so no hi-res GIF is ever recorded.
     */
    private var stickerLoadFails = false
    /**
     * The second argument of each loadStickerFile call, compared with the URL given to addSticker.
     */
    private val loadedStickerUrls = mutableListOf<String>()
    /**
     * JUnit makes a new test instance for each test, so each test starts with an empty record and
     * no callback.
     */
    private val player = PlayerRecord()

    private lateinit var sessionHelper: EditorSessionHelper

    @Before
    fun setUp() {
        context = ApplicationProvider.getApplicationContext()
        // The file starts as an empty JSON object, so a view model finds no saved objects until
        // saveEffects or serializeObjectEffects writes some.
        sessionFile = File(context.cacheDir, "session.json").apply { writeText("{}") }
        // Session calls are answered by name: the file getter returns the shared sessionFile,
        // image saves return cache Uris named after their first argument, getTextBitmap gives a
        // new 200x100 bitmap, and anything else returns Unit.
        sessionHelper = fake { method, args ->
            when (method.name) {
                "getSessionParamsFile" -> sessionFile
                "saveTextBitmap" -> {
                    val uuid = args[0] as ParcelUuid
                    savedTextBitmaps += uuid
                    Uri.fromFile(File(context.cacheDir, "$uuid.png"))
                }
                "saveGif" -> Uri.fromFile(File(context.cacheDir, "${args[0]}.gif"))
                "getTextBitmap" -> bitmap()
                "clearFiles" -> {
                    clearedFiles++
                    Unit
                }
                else -> Unit
            }
        }
    }

    private fun viewModel(
        effectType: Class<out ObjectEffect>,
        objectEditorConfig: ObjectEditorConfig = ObjectEditorConfig()
    ): ObjectEffectEditorViewModel {
        // The lambda reads stickerLoadFails when loadStickerFile runs, not when the fake is built.
        val stickerLoader = fake<StickerLoader> { method, args ->
            if (method.name == "loadStickerFile") {
                // Throwing before recording means that a failed load leaves loadedStickerUrls
                // unchanged.
                if (stickerLoadFails) throw StickerLoadingException.NotFound
                loadedStickerUrls += args[1] as String
            }
            Unit
        }
        // A real CaptionsProcess with a fake CaptionsLoader behind its processor, so captions code
        // runs without a real loader.
        val captionsProcess = CaptionsProcess(
            sessionHelper,
            CaptionsProcessor(context, FFmpegAudioProcessor(FFmpeg(context)), fake<CaptionsLoader>(), CaptionResultsParser())
        )
        // A 10 s video.
        return objectEditorViewModel(
            context, sessionHelper, captionsProcess, player, effectType, 10_000L,
            stickerLoader = stickerLoader, objectEditorConfig = objectEditorConfig
        )
    }

    /**
     * Opens the editor as its screen does once the surface exists: the player is attached and
     * reports the 10 s of its one clip, and the saved objects are restored.
     */
    private fun ObjectEffectEditorViewModel.open(): ObjectEffectEditorViewModel = apply {
        // The clip's 10_000 ms length matches the videoMs given to objectEditorViewModel.
        initPlayer(SurfaceView(context).holder, listOf(clip(Uri.fromFile(File(context.cacheDir, "clip.mp4")), 10_000L)))
        // The fake player never calls back on its own, so the test reports one range covering 0 to
        // 10 000 ms through the stored callback; !! fails at once if initPlayer set none.
        player.callback!!.onRangeDurationsMsUpdated(listOf(0L..10_000L))
        // Runs what the callback posted to the main looper; tests still wait with awaitMain for
        // work that finishes off it.
        idleMain()
    }

    /**
     * The "Default" typeface name matches the one typeface the fake provider returns, and the
     * one-element array holds the text's length.
     */
    private fun textParams(text: String) = JallaLioAppearanceParams(
        text, null, 0, 80f, intArrayOf(text.length), android.R.color.white, android.R.color.black,
        0, false, "Default", false, 0L
    )

    /**
     * The bitmap's width decides where a text is centred: a 200 px one on the 1080 px frame sits
     * at x = 440.
     */
    private fun bitmap(width: Int = 200, height: Int = 100) =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

    private fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets coroutines on Default finish and the main looper run what they posted. */
    private fun awaitMain(condition: () -> Boolean) {
        // Polls for at most 5 s, idling the main looper and sleeping 10 ms between checks; a
        // timeout does not fail here, so the caller's asserts must catch it.
        val end = System.currentTimeMillis() + 5_000
        while (!condition() && System.currentTimeMillis() < end) {
            idleMain()
            Thread.sleep(10)
        }
        // One more idle runs anything posted by the work that made the condition true.
        idleMain()
    }

    // E5: text added on the timeline at the playhead, then edited in place.
    @Test
    fun textIsAddedOnTheTimelineAndEdited() {
        val vm = viewModel(ObjectEffect.TextEffect::class.java)

        // The playhead has not moved, so the text goes in at 0 ms.
        vm.addText(bitmap(), textParams("Hello"), 1f)

        val added = vm.getEffects().single() as ObjectEffect.TextEffect
        assertEquals(0L, added.startOnTimelineMs)
        // With no length chosen, the duration comes from the config's default.
        assertEquals(ObjectEditorConfig().objectEffectDefaultDuration, added.effectDurationMs)
        // Row 0 is the first free row when no other object exists.
        assertEquals(0, added.timelineIndex)
        // Centred on the 1080x1920 frame.
        assertEquals((1080 - 200) / 2f, added.coordinatesParams.x)
        assertEquals(added, vm.getSelectedEffectData().value)
        // Adding saves the text's bitmap once under its uuid.
        assertEquals(listOf(added.uuid), savedTextBitmaps)

        // startTextEditing exposes the selected text as currentTextEffect for the text screen.
        vm.startTextEditing()
        assertEquals(added, vm.currentTextEffect)
        val edited = added.copy(appearanceParams = textParams("Hello world"), bitmap = bitmap(320, 100))
        // The edited copy keeps its uuid, so it replaces the same entry and its bitmap is saved
        // again under that uuid.
        vm.updateTextEffect(edited)

        val shown = vm.getEffects(ObjectEffect.TextEffect::class.java)
        // Observes first, so the returned LiveData has a value to read.
        shown.observeForever { }
        assertEquals(listOf(edited), shown.value)
        assertEquals("Hello world", (vm.getSelectedEffectData().value as ObjectEffect.TextEffect).appearanceParams.text)
        // Two entries: one from addText, one from updateTextEffect.
        assertEquals(listOf(added.uuid, added.uuid), savedTextBitmaps)
    }

    // E6: a sticker from the picker is saved as a GIF, placed, and then its hi-res GIF is loaded.
    @Test
    fun stickerIsAddedAndItsHiResGifReplacesThePreview() {
        val vm = viewModel(ObjectEffect.StickerEffect::class.java)

        // The buffer's bytes go through the fake saveGif, which only names the file after the
        // uuid.
        vm.addSticker(
            StickerEffectCreationParams(ByteBuffer.allocate(16), 120, 80, "cat", "https://example.invalid/cat.gif")
        )

        val sticker = vm.getEffects().single() as ObjectEffect.StickerEffect
        assertEquals("cat", sticker.title)
        assertEquals(Uri.fromFile(File(context.cacheDir, "${sticker.uuid}.gif")), sticker.uri)
        // The first placement uses the preview; isHiRes turns true only after the loader returns.
        assertFalse(sticker.isHiRes)
        assertEquals(sticker, vm.getSelectedEffectData().value)

        // The hi-res load finishes off the calling thread, so the test polls until the effect in
        // the list is replaced.
        awaitMain { (vm.getEffects().single() as ObjectEffect.StickerEffect).isHiRes }
        // The loader was asked exactly once, with the picker's URL.
        assertEquals(listOf("https://example.invalid/cat.gif"), loadedStickerUrls)
        assertTrue((vm.getEffects().single() as ObjectEffect.StickerEffect).isHiRes)
    }

    // E13: the timeline moves the selected object and trims its range; the list and the selection follow.
    @Test
    fun objectIsMovedAndTrimmedOnTheTimeline() {
        val vm = viewModel(ObjectEffect.TextEffect::class.java)
        vm.addText(bitmap(), textParams("Title"), 1f)
        val effect = vm.getEffects().single() as ObjectEffect.TextEffect

        // updateObjectEffect returns true for an accepted change; this one moves the start from 0
        // to 4 000 ms.
        assertTrue(vm.updateObjectEffect(effect.copy(startOnTimelineMs = 4_000L)))
        // This trims the length to 1 500 ms, so the range becomes 4 000 to 5 500 ms, inside the 10
        // s video.
        assertTrue(vm.updateObjectEffect(effect.copy(startOnTimelineMs = 4_000L, effectDurationMs = 1_500L)))

        val moved = vm.getEffects().single()
        assertEquals(4_000L, moved.startOnTimelineMs)
        assertEquals(1_500L, moved.effectDurationMs)
        assertEquals(moved, vm.getSelectedEffectData().value)
        // A move or trim counts as an unsaved change.
        assertTrue(vm.containsChanges())
    }

    @Test
    fun anObjectGoesOnAFreeRowAndANewRowIsAddedWhenAllAreBusy() {
        // With two initial rows, the first two objects fill them and the third must add a row.
        val vm = viewModel(ObjectEffect.TextEffect::class.java, ObjectEditorConfig(objectInitialTimelineCount = 2)).open()
        // The editor has restored the session's objects, none, and asks for one.
        awaitMain { vm.getCaptionsActionEvent().value != null }

        // All three start at 0 ms and overlap, so no two can share a row.
        repeat(3) { vm.addText(bitmap(), textParams("t$it"), 1f) }

        assertEquals(listOf(0, 1, 2), vm.getEffects().map { it.timelineIndex })
        // The track count grows from the initial 2 to 3.
        assertEquals(3, vm.getTrackCount())
    }

    // The session's blur area moves down a row with the other objects when a row is added above them.
    @Test
    fun anAddedTopRowKeepsTheSessionsBlurAreas() {
        // The blur is written to the session file before any view model exists, so open() restores
        // it.
        val blur = SerializableObjectEffectParams.Blur(
            ParcelUuid(UUID.randomUUID()), ObjectEffectCoordinatesParams(100f, 200f, 300f, 300f, 1f, 0f), 0L, 2_000L, 0, 0L,
            "Blur 1", 1, ObjectEffect.BlurEffect.ShapeType.Square.toString(), Uri.EMPTY, 300
        )
        SessionJsonSerializer.serializeObjectEffects(sessionFile, listOf(blur))
        val vm = viewModel(ObjectEffect.TextEffect::class.java).open()
        // Restoring finishes later than open() returns, so the test waits for the blur to appear.
        awaitMain { vm.getEffects().isNotEmpty() }

        // Passing true adds the row on top, so each existing object moves down one row.
        vm.addTimeline(true)

        // Pairing each uuid with its row lets one assert show that the blur survived and moved to
        // row 1.
        assertEquals(listOf(blur.uuid to 1), vm.getEffects().map { it.uuid to it.timelineIndex })
    }

    // E5 from the editor's Text button: with no text yet, the screen is told to open the text input.
    @Test
    fun openingTheEditorWithNoObjectOfItsTypeAsksToAddOne() {
        val vm = viewModel(ObjectEffect.TextEffect::class.java).open()

        // The event is set only after restoring ends, so the test waits for it instead of checking
        // at once.
        awaitMain { vm.getCaptionsActionEvent().value != null }

        // With no text object and no uuid to open, the event carries IdleState.
        assertEquals(objecteditor2.EditorState.IdleState, vm.getCaptionsActionEvent().value?.peekContent())
        assertTrue(vm.getEffects().isEmpty())
    }

    // E13 from a board click: the editor opened on a saved object selects it and seeks to its start.
    @Test
    fun reopeningTheEditorOnASavedObjectSelectsItAtItsStart() {
        val first = viewModel(ObjectEffect.TextEffect::class.java)
        first.addText(bitmap(), textParams("again"), 1f)
        val saved = first.getEffects().single() as ObjectEffect.TextEffect
        first.updateObjectEffect(saved.copy(startOnTimelineMs = 4_000L))
        // Writes the object to the shared session file so the second view model can load it.
        first.saveEffects()

        val vm = viewModel(ObjectEffect.TextEffect::class.java)
        // Setting the saved uuid before open() makes the editor select that object once it is
        // restored.
        vm.initEffectData = ObjectEffectEditorViewModel.ObjectEffectData(saved.uuid, ObjectEffect.TextEffect::class.java)
        vm.open()
        // Waiting for position 4 000 also waits for the restore, since the seek to the object's
        // start comes after it.
        awaitMain { vm.getPositionLiveData().value == 4_000 }

        val selected = vm.getSelectedEffectData().value as ObjectEffect.TextEffect
        assertEquals(saved.uuid, selected.uuid)
        assertEquals(4_000L, selected.startOnTimelineMs)
        assertEquals("again", selected.appearanceParams.text)
        // Exactly one seek, to the object's start.
        assertEquals(listOf(4_000), player.seeks)
        // An object of this type already exists, so no event asks to add one.
        assertNull(vm.getCaptionsActionEvent().value)
        // Reopening and selecting an object is not a change.
        assertFalse(vm.containsChanges())
    }

    @Test
    fun addingIsBlockedWhenLessThanTheMinimumIsLeftAfterThePlayhead() {
        val vm = viewModel(ObjectEffect.TextEffect::class.java)
        // At position 0 nothing blocks adding, so the state is null and ensureNoEffectSelected
        // returns true.
        assertNull(vm.getCurrentEditState())
        assertTrue(vm.ensureNoEffectSelected())

        // At the end of the video nothing of the minimum duration fits.
        vm.getPositionLiveData().value = 10_000
        // Setting the position LiveData is enough without a player: at 10 000 ms of a 10 000 ms
        // video, 0 ms is left.
        assertEquals(PlaybackBlockReason.MinDuration, vm.getCurrentEditState())
        // When blocked, ensureNoEffectSelected returns false and posts MinDuration to the events
        // LiveData, which the next line reads.
        assertFalse(vm.ensureNoEffectSelected())
        assertEquals(PlaybackBlockReason.MinDuration, vm.getEventsData().value?.peekContent())
    }

    @Test
    fun discardingDropsObjectsAddedInThisSessionWithTheirFiles() {
        val vm = viewModel(ObjectEffect.TextEffect::class.java)
        vm.addText(bitmap(), textParams("gone"), 1f)
        var finished = false

        // The callback runs when discarding ends; the test waits for it and for the empty list
        // together.
        vm.discardChanges { finished = true }
        awaitMain { finished && vm.getEffects().isEmpty() }

        assertTrue(finished)
        assertTrue(vm.getEffects().isEmpty())
        // Discarding the one new text calls clearFiles exactly once.
        assertEquals(1, clearedFiles)
        assertFalse(vm.containsChanges())
    }

    @Test
    fun editedObjectsKeepTheirFilesWhenDiscardedAndWhenSaved() {
        val first = viewModel(ObjectEffect.TextEffect::class.java)
        first.addText(bitmap(), textParams("note"), 1f)
        first.addSticker(StickerEffectCreationParams(ByteBuffer.allocate(16), 120, 80, "sun", "https://example.invalid/sun.gif"))
        // Waits for the hi-res GIF so that the sticker saved is the final one.
        awaitMain { first.getEffects().filterIsInstance<ObjectEffect.StickerEffect>().single().isHiRes }
        first.saveEffects()

        val vm = viewModel(ObjectEffect.TextEffect::class.java).open()
        // Both objects must be restored before the edits, or opened would be incomplete.
        awaitMain { vm.getEffects().size == 2 }
        val opened = vm.getEffects()
        val text = opened.filterIsInstance<ObjectEffect.TextEffect>().single()
        val sticker = opened.filterIsInstance<ObjectEffect.StickerEffect>().single()
        // Edits one object of each kind: the text gets new words and a wider bitmap, and the
        // sticker moves to 2 000 ms.
        fun edit() {
            vm.updateTextEffect(text.copy(appearanceParams = textParams("edited"), bitmap = bitmap(300, 100)))
            vm.updateObjectEffect(sticker.copy(startOnTimelineMs = 2_000L))
        }
        // Drops the saves made while creating the objects, so only this phase's calls are counted.
        savedTextBitmaps.clear()

        edit()
        var finished = false
        vm.discardChanges { finished = true }
        // Equality with the opened list shows that each object is back in its saved state.
        awaitMain { finished && vm.getEffects() == opened }

        assertEquals(opened, vm.getEffects())
        // These objects were saved before, so discarding keeps their files.
        assertEquals(0, clearedFiles)
        // The edit overwrote the text's bitmap; discarding writes the opened one back.
        assertEquals(listOf(text.uuid, text.uuid), savedTextBitmaps)

        edit()
        vm.saveEffects()
        // Saving the edits also leaves clearFiles uncalled.
        assertEquals(0, clearedFiles)
    }

    @Test
    fun savingWritesTheObjectsToTheSessionFile() {
        val vm = viewModel(ObjectEffect.TextEffect::class.java)
        vm.addText(bitmap(), textParams("kept"), 1f)
        val effect = vm.getEffects().single() as ObjectEffect.TextEffect

        vm.saveEffects()

        // Reads the file back with the same serializer used to write the blur in another test,
        // keeping only text entries.
        val saved = SessionJsonSerializer.deserializeTypedEffects(sessionFile)
            .filterIsInstance<SerializableObjectEffectParams.Text>().single()
        assertEquals(effect.uuid, saved.uuid)
        assertEquals("kept", saved.appearanceParams.text)
        assertEquals(effect.effectDurationMs, saved.effectDurationMs)
    }

    @Test
    fun aStickerStaysAPreviewWhenItsHiResGifCannotBeLoaded() {
        // Set before the loader is called, so the fake throws NotFound.
        stickerLoadFails = true
        val vm = viewModel(ObjectEffect.StickerEffect::class.java)

        vm.addSticker(StickerEffectCreationParams(ByteBuffer.allocate(16), 120, 80, "dog", "https://example.invalid/dog.gif"))
        // No state changes to poll for, so a 200 ms sleep gives the load time to fail before the
        // looper is idled.
        Thread.sleep(200)
        idleMain()

        // The failed load leaves the preview sticker in the list.
        assertFalse((vm.getEffects().single() as ObjectEffect.StickerEffect).isHiRes)
    }
}
