package com.fenriro.sdk.ve.flow

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.actions.BlurActions
import buttonactions.ButtonItem
import com.fenriro.sdk.core.HostGLES20
import com.fenriro.sdk.core.HostImageDecoder
import com.fenriro.sdk.stubs.giphy.GiphyStandIn
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineContainerView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineEffectsContainerView
import editor.music.TrackAction
import fakes.AppBehindTheLicence
import fakes.PHONE
import fakes.controlShowing
import fakes.goOnline
import fakes.item
import fakes.openPastTheLicenceCheck
import fakes.registerVideo
import fakes.testPatternVideo
import fakes.touch
import fakes.waitFor
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLegacyCanvas

/**
 * The editor and the screens it opens, as VideoCreationActivity shows them for startFromEditor's
 * video (a 6 s clip made by Debian's ffmpeg), with the app's Koin graph, behind the licence check.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostGLES20::class, HostImageDecoder::class], qualifiers = PHONE)
class EditorScreensTest {

    @get:Rule
    val folder = TemporaryFolder()

    @get:Rule
    val koin = AppBehindTheLicence()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun openEditor(): VideoCreationActivity {
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.ACCESS_MEDIA_LOCATION, Manifest.permission.RECORD_AUDIO
        )
        val video = Uri.fromFile(testPatternVideo(File(folder.root, "clip.mp4"), seconds = 6)).also { registerVideo(it, seconds = 6) }
        return openPastTheLicenceCheck(VideoCreationActivity.startFromEditor(app, arrayOf(video))).get()
    }


    private fun VideoCreationActivity.shown(tag: String): Fragment {
        waitFor { supportFragmentManager.findFragmentByTag(tag)?.isResumed == true }
        return supportFragmentManager.findFragmentByTag(tag)!!
    }

    /** The editor, back on the screen with nothing over it. */
    private fun VideoCreationActivity.editor(): EditorFragment {
        waitFor { supportFragmentManager.backStackEntryCount == 0 }
        return shown(EditorFragment.TAG) as EditorFragment
    }

    private val EditorFragment.actions get() = binding.editorOverlayView.binding.editorActionsView.binding

    private fun <T : View> Fragment.view(name: String): T =
        requireView().findViewById(app.resources.getIdentifier(name, "id", app.packageName))!!

    /** The effects the editor's board shows once it has read them back. */
    private fun EditorFragment.objects(): Set<ObjectEffect> {
        waitFor { !viewModel.objectsEffectsData.value.isNullOrEmpty() }
        return viewModel.objectsEffectsData.value!!
    }

    /** Presses the screen's Done, a moment after any earlier press: a button takes one press per interval. */
    private fun Fragment.done() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        controlShowing(requireView(), "Done").performClick()
    }

    /** Presses the screen's action button for [action], scrolled into view as a person would. */
    private fun Fragment.pressAction(action: Class<*>) {
        val buttons = view<RecyclerView>("recyclerView")
        (0 until buttons.adapter!!.itemCount).asSequence().map { buttons.item(it) }
            .first { action.isInstance((it.tag as ButtonItem).action) }.performClick()
    }


    /**
     * E5 and E13: a text typed in the text editor, and then its move on the object editor's
     * timeline, each come back to the editor, which lay under them, with the text kept. The text
     * editor opens with its colour row and font list hidden, and its actions show their words:
     * Colour shows the row. The text's bar, selected on the timeline, keeps its word, and the strip
     * under the rows adds a row.
     */
    @Test
    fun aTextAndItsMoveOnTheTimelineComeBackToTheEditor() {
        val activity = openEditor()

        activity.editor().actions.editorTextBtn.performClick()
        val textEditor = activity.shown("JallaLioFragment")
        val colours = textEditor.view<View>("editorTextColorParentView")
        assertFalse(colours.isShown || textEditor.view<View>("editorTextTypefaceParentView").isShown)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        listOf("Align", "Fill", "Font", "Editor done").forEach { controlShowing(textEditor.requireView(), it) }
        controlShowing(textEditor.requireView(), "Colour").performClick()
        assertTrue(colours.isShown)
        textEditor.view<EditText>("editorTextInputText").setText("Hello")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        textEditor.view<View>("editorTextDoneBtn").performClick()
        activity.shown("ObjEffEditorFragment").done()
        val text = activity.editor().objects().single() as ObjectEffect.TextEffect
        assertEquals("Hello", text.appearanceParams.text)
        assertEquals(0L, text.startOnTimelineMs)

        // The object editor opens on the text; a tap on its bar selects it, and a drag of a tenth
        // of the timeline (which shows 10 s) moves it 1 s on.
        activity.editor().actions.editorTextBtn.performClick()
        val objectEditor = activity.shown("ObjEffEditorFragment")
        val timeline = objectEditor.view<TimelineContainerView>("timelineView")
        val bars = objectEditor.view<ViewGroup>("timelineEffectContainerView")
        val bar = bars.getChildAt(0)
        val x = bars.left + bar.x + bar.width / 2f
        val y = bars.top + bar.y + bar.height / 2f
        timeline.touch(x to y, x to y)
        // The selected bar shows its outline and draws its word, and no picture is laid over the word.
        assertTrue(bar.isSelected)
        assertNotNull(bar.foreground)
        val canvas = Canvas(Bitmap.createBitmap(bar.width, bar.height, Bitmap.Config.ARGB_8888)).also { bar.draw(it) }
        val drawn = shadowOf(canvas) as ShadowLegacyCanvas
        assertEquals("Hello", drawn.getDrawnTextEvent(0).text)
        assertFalse(drawn.description.contains("Bitmap for resource"))
        timeline.touch(x to y, x + timeline.width / 20f to y, x + timeline.width / 10f to y)
        // A tap on the strip under the rows adds a row.
        val rows = (bars as TimelineEffectsContainerView).timelineCount
        val strip = objectEditor.view<View>("timelineEffectContainerBottomIncrementIndicatorView")
        val stripMiddle = strip.left + strip.width / 2f to strip.top + strip.height / 2f
        timeline.touch(stripMiddle, stripMiddle)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(rows + 1, bars.timelineCount)
        objectEditor.done()

        val editor = activity.editor()
        waitFor { editor.objects().single().startOnTimelineMs == 1_000L }
        assertEquals(text.uuid, editor.objects().single().uuid)
    }

    /**
     * E6: a sticker picked in the sticker picker, from the Giphy stand-in, comes back to the
     * editor, which restores it from the session, after the object editor's Done.
     */
    @Test
    fun aPickedStickerComesBackToTheEditor() {
        val giphy = GiphyStandIn.start()
        val before = System.setProperty(GiphyStandIn.URL_PROPERTY, giphy.baseUrl)
        val activity = openEditor()
        goOnline(app).use {
            activity.editor().actions.editorStickersBtn.performClick()
            val picker = activity.shown("EditorStickersDialog")
            val stickers = picker.view<RecyclerView>("editorStickersRv")
            // A sticker takes a press once its picture is in.
            waitFor { stickers.childCount == 3 && (0 until 3).all { stickers.getChildAt(it).getTag(R.id.tag_editor_sticker_data) != null } }
            stickers.getChildAt(0).performClick()
            activity.shown("ObjEffEditorFragment").done()
        }
        before?.let { System.setProperty(GiphyStandIn.URL_PROPERTY, it) } ?: System.clearProperty(GiphyStandIn.URL_PROPERTY)
        giphy.close()

        val sticker = activity.editor().objects().single() as ObjectEffect.StickerEffect
        assertEquals("Red heart love", sticker.title)
    }

    /** E8: a round blur area added in the blur editor comes back to the editor with it. */
    @Test
    fun aBlurAreaComesBackToTheEditor() {
        val activity = openEditor()

        activity.editor().actions.editorBlurEffectsBtn.performClick()
        val blurEditor = activity.shown("BlurEditorFragment")
        blurEditor.pressAction(BlurActions.BlurCircle::class.java)
        blurEditor.done()

        val blur = activity.editor().objects().single() as ObjectEffect.BlurEffect
        assertEquals(ObjectEffect.BlurEffect.ShapeType.Circle, blur.type)
    }

    /**
     * E4: the visual effects list offers the effects the default order names, in that order; one
     * held on the playing video is applied, and undo takes it back.
     */
    @Test
    fun aVisualEffectIsAppliedAndUndone() {
        val editor = openEditor().editor()
        val overlay = editor.binding.editorOverlayView.binding

        editor.actions.editorVisualEffectsBtn.performClick()
        val list = overlay.editorVisualAndTimeEffectsRv
        waitFor { list.childCount > 0 }
        listOf("Cancel", "Play", "Done").forEach { controlShowing(editor.requireView(), it) }
        assertEquals(
            listOf("Heat map", "Lumiere", "VHS", "Zoom", "Zoom 2"),
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(app.resources.getIdentifier("effectTitleView", "id", app.packageName))!!.text.toString() }
        )
        val heatMap = list.getChildAt(0)
        val downTime = SystemClock.uptimeMillis()
        heatMap.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        heatMap.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 1_000, MotionEvent.ACTION_UP, 1f, 1f, 0))
        assertEquals(listOf("HeatMapDrawable"), editor.viewModel.effectsRepository.effects.visualStack.map { it.drawable.javaClass.simpleName })

        overlay.editorEffectUndoBtn.performClick()
        assertTrue(editor.viewModel.effectsRepository.effects.visualStack.isEmpty())
    }

    /**
     * E10: in the music editor the voice button readies the microphone and the record button,
     * after its count-down, records a take from the playhead. The host's AudioRecord gives its
     * samples at once, so the take fills the rest of the video; it becomes a voice track of the
     * take's length, which Done (twice: recording, then the editor) brings back to the editor.
     */
    @Test
    fun aVoiceTakeBecomesAVoiceTrackOfItsLength() {
        val activity = openEditor()

        activity.editor().actions.editorMusicBtn.performClick()
        val musicEditor = activity.shown("ZenteToFragment")
        musicEditor.pressAction(TrackAction.AddVoiceRecording::class.java)
        musicEditor.view<View>("recordButton").performClick()
        waitFor { musicEditor.view<View>("previewContainer").isShown }
        musicEditor.done()
        waitFor { !musicEditor.view<View>("recordContainer").isShown }
        musicEditor.done()

        val voice = activity.editor().viewModel.effectsRepository.musicEffects.single() as EditorMusicEffect
        assertEquals(MusicEffectType.VOICE, voice.type)
        // 44.1 kHz mono 16-bit samples after the 44 bytes of the WAV header.
        val takeMs = (File(voice.sourceUri.path!!).length() - 44) * 1000 / 88_200
        assertEquals(takeMs, voice.effectDurationMs)
        assertEquals(6_000L, voice.startOnTimelineMs + voice.effectDurationMs)
    }
}
