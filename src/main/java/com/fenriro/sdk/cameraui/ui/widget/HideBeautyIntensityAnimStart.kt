/*
 * A no-op callback with no arguments that simply returns Unit.
 */
package com.fenriro.sdk.cameraui.ui.widget

internal object HideBeautyIntensityAnimStart : Function0<Unit> {
    override operator fun invoke() = Unit
}
