package com.fenriro.sdk.cameraui.ui

suspend fun CameraViewModel.prepareResourcesForBackground() {
    // This extension only delegates to checkableThumbsHolder and adds no logic.
    checkableThumbsHolder.prepareResources()
}
