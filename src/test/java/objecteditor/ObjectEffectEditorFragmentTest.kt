package objecteditor

import android.app.Application
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.core.HostGLES20
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.veui.data.ObjectEffectEditorFeatureProvider
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import java.io.File
import java.lang.ref.WeakReference
import kotlin.reflect.KClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import fakes.clip
import fakes.AppBehindTheLicence
import fakes.PHONE
import fakes.assertControlsUsable
import fakes.controlShowing
import fakes.idleUntil
import java.time.Duration
import org.junit.Assert.assertNotSame
import org.koin.androidx.viewmodel.ext.android.getViewModel
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.fenriro.sdk.veui.domain.InteractionOnVideoType

/**
 * The object editor opened as the editor opens it: through the app's Koin-bound
 * ObjectEffectEditorFeatureProvider, in VideoCreationActivity, behind the licence check (a
 * licence granting no feature). E5: with no text yet, the object editor sends Text to the text
 * editor (E6's sticker picker is EditorScreensTest's); E5 and E13: its buttons sit in their
 * row, each usable, and Text opens the text editor again. E7: the interactive stickers' picker
 * and editor open as the editor opens them. E9: the licence's captions flag
 * keeps captions off; the captions sheet and its selection dialog still open behind it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostGLES20::class])
class ObjectEffectEditorFragmentTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @get:Rule
    val koin = AppBehindTheLicence()

    private val video = Uri.fromFile(File(app.cacheDir, "clip.mp4"))

    private fun videoCreation(): VideoCreationActivity = Robolectric.buildActivity(
        VideoCreationActivity::class.java, VideoCreationActivity.startFromEditor(app, arrayOf(video))
    ).setup().get()

    /** The object editor for [type], opened from the editor's button as EditorFragment opens it. */
    private fun openFromEditor(type: KClass<out ObjectEffect>, isCaptions: Boolean = false): VideoCreationActivity {
        val activity = videoCreation()
        val editor = Fragment()
        activity.supportFragmentManager.beginTransaction().add(editor, "editor").commitNow()
        GlobalContext.get().get<ObjectEffectEditorFeatureProvider>()
            .handleAction(WeakReference(editor), type, null, VideoRangeList(listOf(clip(video, 10_000))), isCaptions)
        return activity
    }

    private fun FragmentActivity.awaitShown(tag: String): Fragment {
        val end = System.currentTimeMillis() + 5_000
        while (supportFragmentManager.findFragmentByTag(tag)?.view == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return supportFragmentManager.findFragmentByTag(tag)!!.also { assertNotNull(it.view) }
    }

    // E5: Text with no text yet goes on to the text editor.
    @Test
    fun textGoesToTheTextEditor() {
        val activity = openFromEditor(ObjectEffect.TextEffect::class)

        activity.awaitShown("ObjEffEditorFragment")
        activity.awaitShown("JallaLioFragment")
    }

    // E5, E13: the screen's controls are usable on a phone; once the first text editor is closed,
    // the Text button in the action row opens another.
    @Test
    @Config(qualifiers = PHONE)
    fun theTextButtonOfTheActionRowOpensTheTextEditor() {
        val activity = openFromEditor(ObjectEffect.TextEffect::class)
        val editor = activity.awaitShown("ObjEffEditorFragment").requireView()
        val first = activity.awaitShown("JallaLioFragment")
        activity.supportFragmentManager.popBackStack()
        idleUntil { activity.supportFragmentManager.findFragmentByTag("JallaLioFragment") == null }

        assertControlsUsable(editor)
        listOf("Cancel", "Play", "Done").forEach { controlShowing(editor, it) }
        // The row takes one press per interval, counted from the device's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        controlShowing(editor, "Text").performClick()
        assertNotSame(first, activity.awaitShown("JallaLioFragment"))
    }

    // E7: the editor's Interactions button opens the interactive stickers' picker (the app's
    // EditorConfig lists no type in it); a quiz picked there opens in the interactive sticker editor.
    @Test
    fun interactiveStickersOpenFromTheEditor() {
        val activity = videoCreation()

        activity.onEditorOpenInteractions()
        controlShowing(activity.awaitShown("EditorInteractionsDialog").requireView(), "Close")
        activity.getViewModel<EditorViewModel>().applyInteractionEffect(InteractionOnVideoType.QUIZ)
        activity.onEditorAddInteractionOnVideo()
        activity.awaitShown("InteractionOnVideoFragment")
    }

    // E9: the licence grants no captions, so none are made; the sheet and its dialog open behind it.
    @Test
    fun captionsStayOffBehindTheLicenceAndTheirSheetsOpen() {
        val activity = openFromEditor(ObjectEffect.TextEffect::class, isCaptions = true)

        activity.awaitShown("ObjEffEditorFragment")
        val sheet = activity.awaitShown("CaptionsBottomSheet")
        assertFalse(activity.getViewModel<ObjectEffectEditorViewModel>().isCaptionsAvailable())
        sheet.requireView().findViewById<View>(app.resources.getIdentifier("captionsEdit", "id", app.packageName))!!.performClick()
        activity.awaitShown("CaptionsEditingBottomSheet")
    }
}
