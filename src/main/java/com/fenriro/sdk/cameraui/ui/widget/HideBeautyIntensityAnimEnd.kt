/*
 * A no-op callback that takes a success flag and ignores it.
 */
package com.fenriro.sdk.cameraui.ui.widget

internal object HideBeautyIntensityAnimEnd : Function1<Boolean, Unit> {
    override  operator fun invoke(success: Boolean) {}
}
