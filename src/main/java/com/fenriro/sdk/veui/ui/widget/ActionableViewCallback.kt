package com.fenriro.sdk.veui.ui.widget

import com.fenriro.sdk.core.effects.Effect

/**
 * Told when an effect tile is pressed (the effect is applied while it is held) or its download
 * button is tapped.
 */
interface ActionableViewCallback {
    fun onStartEffect(effect: Effect)
    fun onStopEffect(effect: Effect)
    fun onDownloadEffect(effect: Effect)
}
