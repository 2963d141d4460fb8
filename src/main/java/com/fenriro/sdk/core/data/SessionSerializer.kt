package com.fenriro.sdk.core.data

import android.net.Uri
import com.fenriro.sdk.core.domain.SerializableCameraTrackParams
import com.fenriro.sdk.core.domain.VideoSourceType

/**
 * Stores the camera part of the session: recordings, their effects and the music track.
 */
interface SessionSerializer {

    fun saveMaxCameraVideoDuration(duration: Long)

    fun getMaxCameraVideoDuration(): Long?

    fun saveRecording(
        uri: Uri,
        effects: List<String>,
        isMirrored: Boolean,
        type: VideoSourceType,
        isMuted: Boolean,
        additionalAudioSourceUri: Uri
    )

    /**
     * Effects of all recordings, in order. With [withTypes] each entry keeps its type prefix
     * ("mask:Beauty"), without it only the name is left ("Beauty").
     */
    fun deserializeCameraEffects(withTypes: Boolean = true): List<String>

    fun removeRecording(uri: Uri)

    fun clearRecordings()

    /**
     * Stores the music track; null removes it.
     */
    fun serializeCameraTrack(params: SerializableCameraTrackParams?)

    fun deserializeCameraTrack(): SerializableCameraTrackParams?
}
