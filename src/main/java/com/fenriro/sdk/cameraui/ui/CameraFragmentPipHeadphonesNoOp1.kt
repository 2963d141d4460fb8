package com.fenriro.sdk.cameraui.ui

/**
 * Empty callback shared as a single instance; invoking it has no effect.
 */
internal object CameraFragmentPipHeadphonesNoOp1 : () -> Unit {
    override fun invoke() {}
}
