/*
 * Saves a finished recording through the session helper, marking it as picture-in-picture or
 * camera footage.
 */
package com.fenriro.sdk.cameraui.ui

import android.net.Uri

import com.fenriro.sdk.core.domain.VideoSourceType

import recording.RecordedVideoInfo

internal fun CameraViewModel.launchVideoRecordingFinished(
    info: RecordedVideoInfo,
    additionalAudioSourceUri: Uri?
) {
    // PiP mode needs a non-null PiP source URI; a null anywhere in this chain means camera.
    val isPipMode = pipSourceParams?.params?.uri != null
    cameraSessionHelper.saveRecording(
        Uri.fromFile(info.file),
        prepareEffectsForSerialization(),
        isPipMode,
        if (isPipMode) VideoSourceType.PIP else VideoSourceType.CAMERA,
        info.details,
        additionalAudioSourceUri ?: Uri.EMPTY
    )
}
