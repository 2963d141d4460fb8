package camera.engine

import java.io.File

/**
 * One finished recording: the video file, the separately written audio (picture-in-picture
 * recordings) if any, its length and whether audio was captured.
 */
data class RecordingResult(
    val videoFile: File,
    val audioFile: File?,
    val durationMs: Long,
    val containsAudio: Boolean
)
