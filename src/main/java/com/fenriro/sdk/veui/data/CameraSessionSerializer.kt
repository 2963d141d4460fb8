/*
 * Saves and restores camera session data for the editor by passing each call to
 * SessionJsonSerializer along with the session parameters file from EditorSessionHelper.
 * Recordings are keyed by the last path segment of their Uri, so saving and removing a recording
 * use the same key. The class keeps no state of its own beyond the helper.
 */
package com.fenriro.sdk.veui.data

import android.net.Uri
import com.fenriro.sdk.core.data.SessionSerializer
import com.fenriro.sdk.core.domain.SerializableCameraRecording
import com.fenriro.sdk.core.domain.SerializableCameraTrackParams
import com.fenriro.sdk.core.domain.VideoSourceType

/**
 * Implementation of the SessionSerializer for use in the editor.
 */
class CameraSessionSerializer(
    private val editorSessionHelper: EditorSessionHelper
) : SessionSerializer {

    override fun saveMaxCameraVideoDuration(duration: Long) {
        SessionJsonSerializer.serialize(editorSessionHelper.sessionParamsFile, duration)
    }

    override fun getMaxCameraVideoDuration(): Long? {
        return SessionJsonSerializer.deserializeMaxCameraVideoDuration(editorSessionHelper.sessionParamsFile)
    }

    override fun saveRecording(
        uri: Uri,
        effects: List<String>,
        isMirrored: Boolean,
        type: VideoSourceType,
        isMuted: Boolean,
        additionalAudioSourceUri: Uri
    ) {
        // A Uri with no last path segment is skipped without saving anything, since that segment
        // is the only key the recording is stored under.
        val recordingPathSegment = uri.lastPathSegment ?: return
        SessionJsonSerializer.serialize(
            editorSessionHelper.sessionParamsFile, SerializableCameraRecording(
                recordingPathSegment,
                effects,
                isMirrored,
                type,
                isMuted,
                additionalAudioSourceUri
            )
        )
    }

    override fun deserializeCameraEffects(withTypes: Boolean): List<String> {
        val effects = SessionJsonSerializer.deserializeCameraEffects(editorSessionHelper.sessionParamsFile)
        return if (withTypes) {
            effects
        } else {
            // Without types, each effect keeps only the text after its first colon, so
            // "mask:beauty" becomes "beauty", and a string with no colon is returned unchanged.
            effects.map { it.substringAfter(":") }
        }
    }

    override fun removeRecording(uri: Uri) {
        // As when saving, a Uri without a last path segment is ignored.
        uri.lastPathSegment?.let { lastPathSegment ->
            SessionJsonSerializer.removeCameraRecording(editorSessionHelper.sessionParamsFile, lastPathSegment)
        }
    }

    override fun clearRecordings() {
        SessionJsonSerializer.clearCameraRecordings(editorSessionHelper.sessionParamsFile)
    }

    override fun serializeCameraTrack(params: SerializableCameraTrackParams?) {
        SessionJsonSerializer.serialize(editorSessionHelper.sessionParamsFile, params)
    }

    override fun deserializeCameraTrack(): SerializableCameraTrackParams? {
        return SessionJsonSerializer.deserializeCameraTrack(editorSessionHelper.sessionParamsFile)
    }
}
