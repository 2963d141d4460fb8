/*
 * Hands background resource preparation to checkableThumbsHolder.
 */
package com.fenriro.sdk.cameraui.ui

internal suspend fun CameraViewModel.launchPrepareResourcesForBackground() {
    checkableThumbsHolder.prepareResources()
}
