package com.fenriro.sdk.cameraui.data

/**
 * Hook of the host for the camera timer: registered in the flow's Koin module and injected into
 * the camera screen.
 */
interface CameraTimerUpdateProvider
