/*
 * Scrolls the overlay to the new effects. Then, for a color effect with LUT intensity enabled, it
 * turns LUT progress on or off according to the adapter's isArEffectChecked result.
 */
package com.fenriro.sdk.cameraui.ui.widget

import com.fenriro.sdk.core.effects.CheckableArEffect

private class ShowEffectsScroll(
    private val overlayView: CameraOverlayView,
    private val newEffects: List<CheckableArEffect>,
    private val isCameraViewStateChanged: Boolean,
    private val isColorEffect: Boolean
) : () -> Unit {

    override fun invoke() {
        overlayView.scrollToEffect(newEffects, isCameraViewStateChanged)

        if (isColorEffect && overlayView.isLutIntensityEnabled()) {
            overlayView.enableLutProgress(overlayView.effectsAdapter.isArEffectChecked())
        }
    }
}
