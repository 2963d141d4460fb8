/*
 * Publishes cameraSessionHelper's current session, wrapped in an Event, through postValue.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.core.ui.Event

internal fun CameraViewModel.launchUpdateCurrentSession() {
    currentSessionData.postValue(Event(cameraSessionHelper.currentSession))
}
