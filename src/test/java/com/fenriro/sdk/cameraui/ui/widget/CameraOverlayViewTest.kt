/*
 * Builds a CameraOverlayView under Robolectric with a Material theme and attaches a recording
 * callback. It puts the overlay into the normal camera state, then checks which controls that
 * state shows and which callbacks taps reach. Taps turns each callback into a short tag in one
 * list, so a single list comparison checks both which callbacks fired and their order. The main
 * looper is advanced before any tap because the overlay drops taps that come too soon after
 * start-up.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.app.Application
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.cameraui.ui.CameraSpeed
import com.fenriro.sdk.cameraui.ui.CameraViewState
import com.fenriro.sdk.cameraui.ui.OverlayViewsStates
import com.fenriro.sdk.cameraui.ui.RecordMode
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource
import com.fenriro.sdk.core.ui.widget.TitledImageView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The camera overlay shows the controls its state names and reports taps to the camera screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CameraOverlayViewTest {

    /**
     * Every callback of the interface only appends a tag and ignores its arguments, except record
     * mode, whose tag carries the mode. Any unexpected callback therefore shows up as an extra
     * entry in the final list comparison.
     */
    private class Taps : CameraOverlayView.OnActionCallback {
        val calls = mutableListOf<String>()
        override val minChunkDurationMs = 1000L
        override fun onCloseClicked() { calls += "close" }
        override fun onRecordClicked() { calls += "record" }
        override fun onSwitchFacingClicked() { calls += "switch" }
        override fun onFlashlightClicked() { calls += "flash" }
        override fun onTimerClicked(button: TitledImageView) { calls += "timer" }
        override fun onSpeedSelected(speed: CameraSpeed) { calls += "speed" }
        override fun onMuteMicClicked() { calls += "mute" }
        override fun onMusicClicked() { calls += "music" }
        override fun onMusicDeleteClicked() { calls += "musicDelete" }
        override fun onGalleryClicked() { calls += "gallery" }
        override fun onNextClicked() { calls += "next" }
        override fun onDeleteLastClicked() { calls += "deleteLast" }
        override fun onTimeIntervalClicked() { calls += "interval" }
        override fun onMasksClicked() { calls += "masks" }
        override fun onColorEffectsClicked() { calls += "luts" }
        override fun onBeautyClicked() { calls += "beauty" }
        override fun onPipClicked() { calls += "pip" }
        override fun onEffectClicked(effect: CheckableArEffect) { calls += "effect" }
        override fun onLutIntensityChanged(intensity: Float) { calls += "lutIntensity" }
        override fun onBeautyIntensityChanged(intensity: Float) { calls += "beautyIntensity" }
        /**
         * The mode's name goes into the tag, so selecting the tab at index 1 must produce exactly
         * "mode:Photo".
         */
        override fun onRecordModeSelected(mode: RecordMode) { calls += "mode:$mode" }
        override fun onExposureAtPoint(x: Float, y: Float, width: Int, height: Int) { calls += "exposure" }
        override fun onZoomChanged(zoom: Int) { calls += "zoom" }
        override fun onGalleryThumbSelected(resource: SimpleGalleryResource) { calls += "thumb" }
        override fun onApplySelectedBackground(resource: SimpleGalleryResource) { calls += "background" }
        override fun onOpenBackgroundGallery() { calls += "backgroundGallery" }
    }

    @Test
    fun normalStateShowsItsControlsAndTapsReachTheScreen() {
        // Material components refuse to inflate unless their context carries a MaterialComponents
        // theme, and the bare application context has none, so the overlay is built on this
        // wrapper.
        val context = ContextThemeWrapper(
            ApplicationProvider.getApplicationContext(),
            com.google.android.material.R.style.Theme_MaterialComponents
        )
        val overlay = CameraOverlayView(context)
        val taps = Taps()
        overlay.actionCallback = taps
        // Only the main actions and the switch-camera flags are set. The flashlight flag keeps its
        // default, under which the test expects the flashlight button to be gone.
        overlay.cameraViewState = CameraViewState.Normal(
            OverlayViewsStates(mainActionsVisibility = true, setSwitchCameraVisibility = true)
        )
        // All control lookups go through the overlay's own view binding, so the checks see the
        // views the overlay itself manages.
        val controls = overlay.cameraOverlayBinding

        assertEquals(View.VISIBLE, controls.cameraOverlayRecordButtonContainer.visibility)
        assertEquals(View.VISIBLE, controls.cameraOverlaySwitchBtn.visibility)
        assertEquals(View.GONE, controls.cameraOverlayFlashlightBtn.visibility)

        // Taps closer than the click interval after start-up are dropped, as on a device.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        controls.cameraOverlayRecordButtonContainer.performClick()
        controls.cameraOverlaySwitchBtn.performClick()
        // The tab at index 1 is expected to be Photo mode. Selecting the tab, rather than clicking
        // it, is what reaches onRecordModeSelected.
        controls.recordModeTabLayout.getTabAt(1)!!.select()

        // The order must match the order of the interactions above, and nothing else may have
        // fired, including on attach or on the state change.
        assertEquals(listOf("record", "switch", "mode:Photo"), taps.calls)
    }
}
