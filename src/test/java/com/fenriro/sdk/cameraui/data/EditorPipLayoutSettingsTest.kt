/*
 * Checks picture-in-picture layout settings under Robolectric. A LeftRight layout is built and
 * actions go to handleAction. Results are read back in two ways: through the camera's draw
 * rectangle from getComposition, and through getAvailableActions. Each test builds its own layout,
 * so the tests share no state.
 */
package com.fenriro.sdk.cameraui.data

import android.app.Application
import android.util.Size
import com.fenriro.sdk.core.pip.params.PiPParamsSourceType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Picture-in-picture layouts: the side-by-side layout swaps halves and offers the other crop. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditorPipLayoutSettingsTest {

    private val canvas = Size(720, 1280)

    /**
     * Finds the first CAMERA-typed param and asks for its rectangle on the 720x1280 canvas, from a
     * 720x1280 source. The !! turns a null from drawData into a test failure.
     */
    private fun cameraLeft(settings: EditorPipLayoutSettings): Int =
        settings.getComposition().params
            .first { it.type == PiPParamsSourceType.CAMERA }
            .drawData(canvas, Size(720, 1280))!!.rect.left

    @Test
    fun switchMovesTheCameraToTheOtherHalf() {
        val layout = EditorPipLayoutSettings.LeftRight()
        assertEquals(0, cameraLeft(layout))

        layout.handleAction(EditorPipLayoutAction.SwitchHorizontal)

        // The canvas is 720 wide, so half is 360; after the swap the camera's left edge must be at
        // 360 or more.
        assertTrue(cameraLeft(layout) >= canvas.width / 2)
    }

    @Test
    fun theAppliedCropIsNotOfferedAgain() {
        val layout = EditorPipLayoutSettings.LeftRight()
        assertEquals(
            setOf(EditorPipLayoutAction.SwitchHorizontal, EditorPipLayoutAction.Original),
            layout.getAvailableActions()
        )

        layout.handleAction(EditorPipLayoutAction.Original)

        assertEquals(
            setOf(EditorPipLayoutAction.SwitchHorizontal, EditorPipLayoutAction.Centered),
            layout.getAvailableActions()
        )
        // Equality ignores the applied actions, so the picked layout is still found in the list.
        assertEquals(EditorPipLayoutSettings.LeftRight(), layout)
    }
}
