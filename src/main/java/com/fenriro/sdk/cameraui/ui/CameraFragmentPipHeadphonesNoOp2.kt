package com.fenriro.sdk.cameraui.ui

/**
 * Stateless object whose invoke does nothing and returns Unit immediately.
 */
internal object CameraFragmentPipHeadphonesNoOp2 : () -> Unit {
    override fun invoke() {}
}
