package com.fenriro.sdk.core.domain

import android.net.Uri

/**
 * One camera recording as it is stored in the session file.
 *
 * @param uri the last path segment of the recorded file
 * @param effects ids of the effects used while recording
 */
data class SerializableCameraRecording(
    val uri: String,
    val effects: List<String>,
    val pipApplied: Boolean,
    val type: VideoSourceType,
    val containsAudio: Boolean,
    val additionalAudioSourceUri: Uri
)
