package com.fenriro.sdk.veui.ui.editor

import android.app.Activity
import android.app.Application
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import com.fenriro.sdk.veui.databinding.LayoutEditorBackPopupBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * Job E14: leaving the editor offers discarding the changes or saving them to the draft; the popup
 * closes before the chosen action runs.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditorBackDialogProviderTest {

    @Test
    fun theChosenWayOfLeavingRunsOnceThePopupIsClosed() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        val parent = FrameLayout(activity).also { activity.setContentView(it) }
        val actions = mutableListOf<String>()
        // A click is taken only once the double-tap interval has passed since boot.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))

        val discardPopup = EditorBackDialogProvider().show(parent, parent, { actions += "discard" }, { actions += "save" })
        LayoutEditorBackPopupBinding.bind(discardPopup.contentView).editorDiscardChangesButton.performClick()
        assertFalse(discardPopup.isShowing)

        val savePopup = EditorBackDialogProvider().show(parent, parent, { actions += "discard" }, { actions += "save" })
        LayoutEditorBackPopupBinding.bind(savePopup.contentView).editorUpdateDraftButton.performClick()
        assertFalse(savePopup.isShowing)

        assertEquals(listOf("discard", "save"), actions)
    }
}
