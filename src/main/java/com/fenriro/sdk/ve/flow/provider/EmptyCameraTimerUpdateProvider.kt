package com.fenriro.sdk.ve.flow.provider

import com.fenriro.sdk.cameraui.data.CameraTimerUpdateProvider

/**
 * The flow's camera timer hook when the host registers none: it adds nothing to the timer.
 */
class EmptyCameraTimerUpdateProvider : CameraTimerUpdateProvider
