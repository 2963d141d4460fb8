package com.fenriro.sdk.ve.domain

import android.net.Uri
import android.os.ParcelUuid
import android.os.Parcelable
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.ve.data.VideoDrawParams
import kotlinx.parcelize.Parcelize
import java.util.UUID

/**
 * One clip of the video being edited: the part [playFromMs]..[playToMs] of the source at
 * [sourceUri], played one after another with the other clips. [mediaId] tells clips apart, also
 * two clips cut from the same source.
 */
@Parcelize
data class VideoRecordRange(
    val mediaId: ParcelUuid = ParcelUuid(UUID.randomUUID()),
    override val durationMs: Long,
    override val speed: Float,
    override val sourceUri: Uri,
    override val mimeType: String = "video/mp4",
    override val playFromMs: Long = 0,
    override val playToMs: Long = durationMs,
    override val rotation: Rotation = Rotation.ROTATION_0,
    val drawParams: VideoDrawParams = VideoDrawParams.DEFAULT,
    override val type: VideoSourceType,
    override val imageSourceUri: Uri? = null,
    override val pipApplied: Boolean = false,
    override val additionalAudioSourceUri: Uri = Uri.EMPTY,
    override val additionalAudioSourceVolume: Float = 1f,
    override val containsAudio: Boolean
) : VideoDetails, Parcelable {

    /**
     * Length of the played part, e.g. 5000 ms for a clip played from 2000 to 7000 ms.
     */
    fun providePlaybackDurationMs(): Long = playToMs - playFromMs
}

/**
 * The whole source as a new clip with its own [VideoRecordRange.mediaId]; a [VideoRecordRange]
 * gets a copy with a new id too.
 */
fun VideoDetails.toVideoRecordRange(): VideoRecordRange = VideoRecordRange(
    durationMs = durationMs,
    speed = speed,
    sourceUri = sourceUri,
    mimeType = mimeType,
    playFromMs = playFromMs,
    playToMs = playToMs,
    rotation = rotation,
    drawParams = (this as? VideoRecordRange)?.drawParams ?: VideoDrawParams.DEFAULT,
    type = type,
    imageSourceUri = imageSourceUri,
    pipApplied = pipApplied,
    additionalAudioSourceUri = additionalAudioSourceUri,
    additionalAudioSourceVolume = additionalAudioSourceVolume,
    containsAudio = containsAudio
)

/**
 * The clip made from the picture at [imageUri]: [videoDetails] remembering its picture.
 */
fun createVideoRecordRangeWithImageSource(videoDetails: VideoDetails, imageUri: Uri): VideoRecordRange =
    videoDetails.toVideoRecordRange().copy(imageSourceUri = imageUri)

/**
 * Length of the clips played one after another, e.g. 3000 + 4000 = 7000 ms.
 */
fun List<VideoRecordRange>.calculateDuration(): Long = sumOf { it.providePlaybackDurationMs() }

/**
 * Same as [calculateDuration] on [ranges], for the callers that pass the list.
 */
@JvmName("calculateDurationOf")
fun calculateDuration(ranges: List<VideoRecordRange>): Long = ranges.calculateDuration()

/**
 * Whether any clip was recorded with a picture-in-picture video.
 */
val List<VideoRecordRange>.isPipApplied: Boolean
    get() = any { it.pipApplied }

/**
 * Same as the [isPipApplied] property, for the callers that call it.
 */
@JvmName("isPipAppliedTo")
fun List<VideoRecordRange>.isPipApplied(): Boolean = isPipApplied

/**
 * The type the clip is counted as in the export info: a camera clip recorded with a
 * picture-in-picture video counts as [VideoSourceType.PIP].
 */
fun VideoRecordRange.infoSourceType(): VideoSourceType =
    if (pipApplied && type == VideoSourceType.CAMERA) VideoSourceType.PIP else type

/**
 * Whether clips of this type were made from pictures.
 */
fun isSlideshow(type: VideoSourceType): Boolean =
    type == VideoSourceType.SLIDESHOW || type == VideoSourceType.CAMERA_SLIDESHOW
