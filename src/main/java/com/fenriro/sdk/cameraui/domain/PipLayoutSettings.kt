package com.fenriro.sdk.cameraui.domain

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fenriro.sdk.core.pip.params.PiPParamsComposition

/**
 * A picture-in-picture layout: how the camera and the source video are drawn together, and the
 * actions that change it.
 */
interface PipLayoutSettings {
    @get:DrawableRes
    val iconRes: Int

    @get:StringRes
    val stringRes: Int

    fun getAvailableActions(): Set<PipLayoutAction>

    fun getComposition(): PiPParamsComposition

    /**
     * Returns the layout after the action.
     */
    fun handleAction(action: PipLayoutAction): PipLayoutSettings
}
