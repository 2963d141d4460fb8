/*
 * A no-op callback that ignores the success flag it receives.
 */
package com.fenriro.sdk.cameraui.ui.widget

internal object ShowBeautyIntensityAnimEnd: (Boolean) -> Unit {
    override fun invoke(success: Boolean) {}
}
