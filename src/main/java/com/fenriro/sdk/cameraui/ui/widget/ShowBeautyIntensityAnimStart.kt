/*
 * A no-op callback taking no arguments and returning Unit.
 */
package com.fenriro.sdk.cameraui.ui.widget

internal object ShowBeautyIntensityAnimStart: () -> Unit {
    override fun invoke() = Unit
}
