/*
 * Deletes one recorded clip, identified by its video details, through the session helper.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.core.media.VideoDetails

/**
 * Delete recorded media
 */
internal fun CameraViewModel.launchDeleteRecording(videoDetails: VideoDetails) {
    cameraSessionHelper.deleteRecording(videoDetails)
}
