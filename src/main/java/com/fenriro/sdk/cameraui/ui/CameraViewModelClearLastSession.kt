package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.data.CameraZoomHandler
import com.fenriro.sdk.core.ui.Event

/**
 * Reset zoom, clear recorded session media and notify that the session was cleared
 */
internal fun CameraViewModel.launchClearLastSession() {
    CameraZoomHandler.reset()
    cameraSessionHelper.clearAllRecordings()
    // Posted last, so observers hear of it after zoom and recordings reset.
    clearSessionData.postValue(Event(Unit))
}
