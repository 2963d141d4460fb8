/*
 * A stateless singleton callback with no arguments whose invoke does nothing.
 */
package com.fenriro.sdk.cameraui.ui

internal object CameraFragmentConfirmationDialogNoOp3 : () -> Unit {
    override fun invoke() {}
}
