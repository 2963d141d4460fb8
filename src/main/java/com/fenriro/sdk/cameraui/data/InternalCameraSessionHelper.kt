package com.fenriro.sdk.cameraui.data

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.cameraui.ext.buildCameraVideoRecord
import com.fenriro.sdk.cameraui.ui.CameraVideoDetails
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.Session
import com.fenriro.sdk.core.data.SessionSerializer
import com.fenriro.sdk.core.data.SessionType
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.SerializableVideoParams
import java.io.File
import java.util.Stack

/**
 * Keeps the camera session in the session params file of the current draft: the recorded clips
 * (files in the camera storage, listed with their effects by [sessionSerializer]), the chosen
 * maximum duration and the music track; and reads the later trimmer and editor sessions back.
 */
internal class InternalCameraSessionHelper(
    private val editorSessionHelper: EditorSessionHelper,
    private val draftManager: DraftManager,
    private val mediaFileNameHelper: MediaFileNameHelper,
    private val audioTrackHolder: AudioTrackHolder,
    private val mediaSizeResolver: MediaSizeResolver,
    private val applicationContext: Context,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val sessionSerializer: SessionSerializer,
    private val durationExtractor: DurationExtractor,
    private val aspectRatioProvider: AspectRatioProvider
) : CameraSessionHelper {

    private val sessionParamsFile: File
        get() = editorSessionHelper.sessionParamsFile

    override val cameraRecordingsStorage: File
        get() = editorSessionHelper.cameraStorage

    override fun saveRecording(
        uri: Uri,
        effects: List<String>,
        pipApplied: Boolean,
        videoSourceType: VideoSourceType,
        containsAudio: Boolean,
        additionalAudioSourceUri: Uri
    ) {
        sessionSerializer.saveRecording(uri, effects, pipApplied, videoSourceType, containsAudio, additionalAudioSourceUri)
    }

    /**
     * Bottom to top: camera, trimmer, editor, so the top is the last screen of the session (its
     * clips are the draft's cover and duration). The camera session is always there, empty when
     * nothing is recorded.
     */
    override val lastSession: Stack<Session>
        get() = Stack<Session>().apply {
            push(Session(SessionType.CAMERA, storedRecordings(), audioTrackHolder.audioTrack))
            SessionJsonSerializer.deserializeTrimmerSession(sessionParamsFile)?.let {
                push(Session(SessionType.TRIMMER, it.toVideoDetails(), audioTrackHolder.audioTrack))
            }
            SessionJsonSerializer.deserializeEditorSession(sessionParamsFile)?.let {
                push(Session(SessionType.EDITOR, it.toVideoDetails(), audioTrackHolder.audioTrack))
            }
        }

    /**
     * The camera session, or null when no clip is stored.
     */
    override val currentSession: Session?
        get() = storedRecordings()
            .takeIf { it.isNotEmpty() }
            ?.let { Session(SessionType.CAMERA, it, audioTrackHolder.audioTrack) }

    override fun deleteRecording(details: VideoDetails) {
        sessionSerializer.removeRecording(details.sourceUri)
        details.sourceUri.toCameraFile()?.delete()
        details.imageSourceUri?.toCameraFile()?.delete()
    }

    override fun hasEnoughSpace(totalDurationMs: Long, speed: Float): Boolean =
        editorSessionHelper.hasEnoughSpace(totalDurationMs, speed)

    override fun saveMaxCameraVideoDuration(duration: Long) {
        sessionSerializer.saveMaxCameraVideoDuration(duration)
    }

    override val maxCameraVideoDuration: Long?
        get() = sessionSerializer.getMaxCameraVideoDuration()

    override fun clearAllRecordings(): Boolean {
        sessionSerializer.clearRecordings()
        return editorSessionHelper.clearCameraRecords()
    }

    /**
     * Clips not listed yet (photo clips, or clips whose save was missed) are added with no
     * effects; listed clips no longer in [records] are dropped from the list.
     */
    override fun saveLastSession(records: List<VideoDetails>) {
        val stored = SessionJsonSerializer.deserializeCameraRecordings(sessionParamsFile).map { it.uri }
        val current = records.mapNotNull { it.sourceUri.lastPathSegment }
        stored.filterNot { it in current }.forEach { segment ->
            SessionJsonSerializer.removeCameraRecording(sessionParamsFile, segment)
        }
        records.filter { it.sourceUri.lastPathSegment !in stored }.forEach {
            sessionSerializer.saveRecording(
                it.sourceUri, emptyList(), it.pipApplied, it.type, it.containsAudio, it.additionalAudioSourceUri
            )
        }
    }

    override fun eraseLastFromSession() {
        sessionSerializer.clearRecordings()
    }

    override fun clearLastSession() {
        clearAllRecordings()
        SessionJsonSerializer.clearTrimmerSession(sessionParamsFile)
        editorSessionHelper.clearEditorSession()
        sessionSerializer.serializeCameraTrack(null)
    }

    /**
     * Stored clips whose file is still in the camera storage, in recording order.
     */
    private fun storedRecordings(): List<VideoDetails> =
        SessionJsonSerializer.deserializeCameraRecordings(sessionParamsFile).mapNotNull { recording ->
            val file = File(cameraRecordingsStorage, recording.uri)
            if (!file.exists()) return@mapNotNull null
            Uri.fromFile(file).buildCameraVideoRecord(
                applicationContext,
                durationExtractor,
                recording.type,
                recording.containsAudio,
                recording.pipApplied,
                recording.additionalAudioSourceUri
            )
        }

    private fun SerializableVideoParams.toVideoDetails(): List<VideoDetails> =
        sources.map {
            CameraVideoDetails(
                durationMs = it.durationMs,
                speed = 1f,
                sourceUri = it.sourceUri,
                playFromMs = it.fromPositionMs,
                playToMs = it.toPositionMs,
                rotation = it.rotation,
                type = it.type,
                pipApplied = it.pipApplied,
                additionalAudioSourceUri = it.additionalAudioSourceUri,
                containsAudio = it.containsAudio
            )
        }

    /**
     * The file of a clip when it lies in the camera storage; null for anything else.
     */
    private fun Uri.toCameraFile(): File? =
        path?.let(::File)?.takeIf { it.parentFile == cameraRecordingsStorage }
}
