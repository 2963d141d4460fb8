package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.core.ui.Event

internal fun CameraViewModel.updateCurrentSession() {
    // Publishes the session current at call time, wrapped in a new Event.
    currentSessionData.postValue(Event(cameraSessionHelper.getCurrentSession()))
}
