package com.fenriro.sdk.cameraui.domain

import com.fenriro.sdk.cameraui.data.CameraTimerActionProvider
import com.fenriro.sdk.cameraui.data.OnTimerButtonActionHandler
import com.fenriro.sdk.cameraui.data.TimerEntry
import com.fenriro.sdk.core.ui.widget.TitledImageView

/**
 * The timer button opens the hands-free dialog, where the countdown and the recording length
 * are chosen.
 */
class HandsFreeTimerActionProvider : CameraTimerActionProvider {

    override fun handleAction(handler: OnTimerButtonActionHandler, entry: TimerEntry, button: TitledImageView) {
        handler.onOpenHandsFree()
    }
}
