package com.fenriro.sdk.cameraui.data

import android.net.Uri
import com.fenriro.sdk.core.data.Session
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.media.VideoDetails
import java.io.File
import java.util.Stack

interface CameraSessionHelper {
    fun saveRecording(
        uri: Uri,
        effects: List<String>,
        pipApplied: Boolean,
        videoSourceType: VideoSourceType,
        containsAudio: Boolean,
        additionalAudioSourceUri: Uri
    )

    /**
     * A Stack, so the newest session sits on top.
     */
    val lastSession: Stack<Session>

    fun deleteRecording(details: VideoDetails)
    /**
     * speed defaults to 1.0, so normal-speed callers can omit it.
     */
    fun hasEnoughSpace(totalDurationMs: Long, speed: Float = 1.0f): Boolean

    /**
     * Nullable; callers must handle null.
     */
    val currentSession: Session?

    fun saveMaxCameraVideoDuration(duration: Long)

    val maxCameraVideoDuration: Long?

    fun clearAllRecordings(): Boolean

    val cameraRecordingsStorage: File

    /**
     * Stores the clips of the camera screen as the camera session.
     */
    fun saveLastSession(records: List<VideoDetails>)

    /**
     * Drops the stored clips of an earlier camera session before a new one starts.
     */
    fun eraseLastFromSession()

    /**
     * Removes the whole last session: camera clips and their files, the trimmer and editor
     * sessions and the camera music track.
     */
    fun clearLastSession()
}
