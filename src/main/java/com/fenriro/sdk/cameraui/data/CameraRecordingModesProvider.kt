package com.fenriro.sdk.cameraui.data

import com.fenriro.sdk.cameraui.ui.RecordMode

/**
 * The record modes (video, photo) the camera offers; the first is the start mode.
 */
interface CameraRecordingModesProvider {
    val availableModes: Set<RecordMode>
}
