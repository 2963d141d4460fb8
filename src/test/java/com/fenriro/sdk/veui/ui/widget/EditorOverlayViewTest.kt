package com.fenriro.sdk.veui.ui.widget

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.veui.databinding.FragmentEditorBinding
import fakes.controlShowing
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * E1, the editor screen's views. EditorFragment itself needs the whole flow (its EditorViewModel
 * takes some forty Koin definitions), so the screen's layout is opened here as the fragment opens
 * it, and the overlay is set up as initOverlay sets it up.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditorOverlayViewTest {

    @Test
    fun editorScreenOpensWithItsViewsBound() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        val binding = FragmentEditorBinding.inflate(activity.layoutInflater)
        val overlay = binding.editorOverlayView

        assertSame(binding.root, binding.editorParentView)
        // The player draws on the overlay's surface.
        assertSame(overlay.binding.editorSurfaceView.holder, overlay.surfaceHolder)
        assertTrue(overlay.isNormalState)

        // Features the editor config turns off leave their buttons out.
        overlay.setSupportsBlurEffects(false)
        overlay.setSupportsAutoCut(true)
        val actions = overlay.binding.editorActionsView.binding
        assertEquals(View.GONE, actions.editorBlurEffectsBtn.visibility)
        assertEquals(View.VISIBLE, actions.editorAutoCutBtn.visibility)

        // Saving a draft shows the wait dialog until it is saved.
        overlay.showWaitDialog(true, EditorWaitDialogState.SAVING)
        assertEquals(View.VISIBLE, overlay.binding.editorWaitDialog.visibility)
        overlay.showWaitDialog(false, EditorWaitDialogState.SAVING)
        assertEquals(View.GONE, overlay.binding.editorWaitDialog.visibility)

        // An auto-cut's track shows Remove beside its title, and its music panel words its buttons.
        activity.setContentView(binding.root)
        overlay.applyAutoCutMusicState("Song")
        shadowOf(Looper.getMainLooper()).idle()
        controlShowing(binding.root, "Remove")
        overlay.setState(EditorOverlayView.SHOW_AUTO_CUT_MUSIC)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        listOf("Cancel", "Search", "Volume", "Done").forEach { controlShowing(binding.root, it) }
    }
}
