package com.fenriro.sdk.cameraui.ui

/**
 * Empty callback shared as a single instance; invoking it has no effect.
 */
internal object CameraFragmentOnViewCreatedNoOp3 : () -> Unit {
    override fun invoke() {}
}
