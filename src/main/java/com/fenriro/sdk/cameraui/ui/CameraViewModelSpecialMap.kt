/*
 * Maps a Boolean to a new Event wrapping it, through the arch-core Function interface.
 */
package com.fenriro.sdk.cameraui.ui

import androidx.arch.core.util.Function
import com.fenriro.sdk.core.ui.Event

internal class CameraViewModelSpecialMap : Function<Boolean, Event<Boolean>> {
    override fun apply(input: Boolean): Event<Boolean> = Event(input)
}
