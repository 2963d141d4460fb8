package com.fenriro.sdk.veui.data

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.ParcelUuid
import android.util.Log
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.data.StorageProviderFactory
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.core.media.RecordingParams
import com.fenriro.sdk.ve.data.VeSdkSessionsParamsProvider
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.data.aspect.AspectsProvider
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import com.fenriro.sdk.veui.domain.RepeatedAudioMaker
import com.fenriro.sdk.veui.domain.SerializableVideoParams
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.util.UUID

/**
 * Keeps the editor's part of the current draft: its session params file (the editor and trimmer
 * clips, aspect, entry point, captions settings) and the files its effects need, in the storage
 * of the draft. Effect files are named after the effect's uuid in the movies storage.
 */
internal class InternalEditorSessionHelper(
    private val storageProviderFactory: StorageProviderFactory,
    private val mediaFileNameHelper: MediaFileNameHelper,
    private val aspectsProvider: AspectsProvider,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val repeatedAudioMaker: RepeatedAudioMaker
) : EditorSessionHelper {

    private val sessionParamsProvider = VeSdkSessionsParamsProvider(storageProviderFactory)

    override val sessionParamsFile: File
        get() = sessionParamsProvider.sessionParamsFile

    override val captionsLocation: String?
        get() = SessionJsonSerializer.deserializeCaptionsLocation(sessionParamsFile)
            ?.takeIf { it.isNotEmpty() }

    override val cameraStorage: File
        get() = storageProviderFactory.getStorageProvider().cameraDir

    override val moviesStorage: File
        get() = storageProviderFactory.getStorageProvider().moviesDir

    override val slideshowStorage: File
        get() = storageProviderFactory.getStorageProvider().slideshowDir

    override var entryPoint: EntryPoint
        get() = EntryPoint.fromString(SessionJsonSerializer.deserializeEntryPoint(sessionParamsFile))
        set(value) = SessionJsonSerializer.serializeEntryPoint(sessionParamsFile, value.name)

    /**
     * The aspect chosen for the session, the default aspect until one is chosen.
     */
    override var aspectSettings: AspectSettings
        get() = SessionJsonSerializer.deserializeAspect(sessionParamsFile)
            ?: aspectsProvider.provide().default
        set(value) = SessionJsonSerializer.serialize(sessionParamsFile, value)

    /**
     * A null location is stored as an empty one, which reads back as null.
     */
    override fun saveCaptionsLocation(loc: String?) {
        SessionJsonSerializer.serializeCaptionsLocation(sessionParamsFile, loc.orEmpty())
    }

    override fun deserializeCaptionsLanguage(): CaptionsLanguage? =
        SessionJsonSerializer.deserializeCaptionsLanguage(sessionParamsFile, CaptionsLanguage.ENGLISH)

    override fun saveCaptionsLanguage(lang: CaptionsLanguage) {
        SessionJsonSerializer.serialize(sessionParamsFile, lang)
    }

    override fun saveEditorSession(records: List<VideoRecordRange>) {
        SessionJsonSerializer.serializeEditorSession(
            sessionParamsFile,
            SerializableVideoParams(records.map { it.toSourceParams() }, emptyList())
        )
    }

    /**
     * Transitions are stored by the class name of their drawable.
     */
    override fun saveTrimmerSession(
        records: List<VideoRecordRange>,
        transitions: List<VisualTimedEffect>
    ) {
        SessionJsonSerializer.serializeTrimmerSession(
            sessionParamsFile,
            SerializableVideoParams(
                records.map { it.toSourceParams() },
                transitions.map { it.drawable.javaClass.simpleName }
            )
        )
    }

    override fun clearEditorSession() {
        SessionJsonSerializer.clearEditorSession(sessionParamsFile)
    }

    /**
     * Mutable, as the mask is drawn again when the blurred area moves.
     */
    override fun getBlurMaskBitmap(uri: Uri): Bitmap = decodeBitmap(uri, mutable = true)

    override fun getTextBitmap(uri: Uri): Bitmap = decodeBitmap(uri, mutable = false)

    /**
     * Whether the movies storage has room for [totalDurationMs] of video at the editor's video
     * size, encoded at the bit rate the camera uses for that size and [speed].
     */
    override fun hasEnoughSpace(totalDurationMs: Long, speed: Float): Boolean {
        val resolution = mediaResolutionProvider.provideOptimalEditorVideoSize()
        val bitRate = RecordingParams.getCommonBitRate(resolution.size, resolution.size, speed)
        val neededBytes = bitRate / 8L * totalDurationMs / 1000L
        return moviesStorage.usableSpace > neededBytes
    }

    override fun saveBlurMaskBitmap(uuid: ParcelUuid, bitmap: Bitmap?, overwrite: Boolean): Uri {
        val file = effectFile(uuid.toString(), PNG_EXTENSION)
        if (bitmap != null && (overwrite || !file.exists())) {
            writePng(file, bitmap)
        }
        return Uri.fromFile(file)
    }

    override fun saveTextBitmap(uuid: ParcelUuid, bitmap: Bitmap, overwrite: Boolean): Uri {
        val file = effectFile(uuid.toString(), PNG_EXTENSION)
        if (overwrite || !file.exists()) {
            writePng(file, bitmap)
        }
        return Uri.fromFile(file)
    }

    /**
     * A new file each time, so covers of earlier exports stay.
     */
    override fun saveCoverPicture(bitmap: Bitmap): Uri {
        val file = File(moviesStorage, "$COVER_FILE_PREFIX${generateTimestampFileName()}.$PNG_EXTENSION")
        writePng(file, bitmap)
        return Uri.fromFile(file)
    }

    /**
     * Null when the GIF could not be written (no room left, for one).
     */
    override fun saveGif(id: String, buffer: ByteBuffer): Uri? {
        val file = effectFile(id, GIF_EXTENSION)
        return try {
            file.outputStream().channel.use { channel ->
                val data = buffer.duplicate().apply { rewind() }
                while (data.hasRemaining()) channel.write(data)
            }
            Uri.fromFile(file)
        } catch (e: IOException) {
            Log.w(TAG, "Cannot save gif $id", e)
            file.delete()
            null
        }
    }

    /**
     * Copies the clip's file into the movies storage (unless it is there already) and points the
     * clip at the copy.
     */
    override fun saveVideo(videoRange: VideoRecordRange): VideoRecordRange {
        val source = File(requireNotNull(videoRange.sourceUri.path) { "Uri without path: ${videoRange.sourceUri}" })
        if (source.parentFile == moviesStorage) return videoRange
        val copy = File(moviesStorage, "${generateTimestampFileName()}.${source.extension}")
        source.copyTo(copy)
        return videoRange.copy(sourceUri = Uri.fromFile(copy))
    }

    /**
     * Copies the content of [uri] into [targetDir] under a new name keeping its extension; null
     * when it cannot be read or written.
     */
    override fun saveExternalFile(uri: Uri, targetDir: File, contentResolver: ContentResolver): Uri? {
        val extension = uri.lastPathSegment?.substringAfterLast('.', "")?.takeIf { it.isNotEmpty() }
        val file = File(targetDir, generateTimestampFileName() + (extension?.let { ".$it" } ?: ""))
        return try {
            val input = contentResolver.openInputStream(uri) ?: return null
            input.use { source -> file.outputStream().use { source.copyTo(it) } }
            Uri.fromFile(file)
        } catch (e: IOException) {
            Log.w(TAG, "Cannot copy $uri", e)
            file.delete()
            null
        } catch (e: SecurityException) {
            Log.w(TAG, "Cannot read $uri", e)
            null
        }
    }

    override fun generateTimestampFileName(): String = mediaFileNameHelper.generateTimestampName()

    /**
     * The same producer always gives the same name, so a picture turned into a video again finds
     * the earlier video.
     */
    override fun generateHashcodeFileName(hashCodeProducer: Any): String =
        hashCodeProducer.hashCode().toUInt().toString()

    /**
     * Deletes the slideshow files that [predicate] picks.
     */
    override fun clearFiles(predicate: (File) -> Boolean) {
        slideshowStorage.listFiles()?.filter(predicate)?.forEach { it.delete() }
    }

    override fun clearAll(): Boolean {
        val camera = clearCameraRecords()
        val movies = clearMovies()
        val slideshow = clearSlideshow()
        return camera && movies && slideshow
    }

    override fun clearCameraRecords(): Boolean = cameraStorage.deleteContent()

    /**
     * The session params file stays: it describes the rest of the session.
     */
    override fun clearMovies(): Boolean {
        val sessionFile = sessionParamsFile
        return moviesStorage.deleteContent { it != sessionFile }
    }

    override fun clearSlideshow(): Boolean = slideshowStorage.deleteContent()

    /**
     * A music effect playing [trackData] from [startOffsetMsOnSource] + [trackOffset] (where an
     * earlier piece of the same track stopped) at [startOffsetMs] on the video for [durationMs].
     * When the track ends before that, it plays a file repeating the track.
     */
    override fun buildEditorMusicEffect(
        trackData: TrackData,
        startOffsetMs: Long,
        startOffsetMsOnSource: Long,
        durationMs: Long,
        trackOffset: Long
    ): MusicEffect {
        val startOnSourceMs = startOffsetMsOnSource + trackOffset
        val neededDurationMs = startOnSourceMs + durationMs
        val playUri = if (trackData.durationMs in 1 until neededDurationMs) {
            val dest = File(
                storageProviderFactory.getStorageProvider().audioDir,
                "$REPEATED_FILE_PREFIX${UUID.randomUUID()}.$WAV_EXTENSION"
            )
            repeatedAudioMaker.makeRepeatedAudio(trackData.localUri, neededDurationMs, dest)
                ?: trackData.localUri
        } else {
            trackData.localUri
        }
        return EditorMusicEffect(
            uuid = ParcelUuid(trackData.id),
            sourceUri = trackData.localUri,
            effectDurationMs = durationMs,
            startOnSourceMs = startOnSourceMs,
            startOnTimelineMs = startOffsetMs,
            volume = 1f,
            timelineIndex = 0,
            playUri = playUri,
            normalSpeedEffectDurationMs = durationMs,
            equalizerEffect = null,
            fadeEffect = FadeEffect.EMPTY,
            sourceTitle = trackData.title,
            sourceDurationMs = trackData.durationMs,
            waveData = null,
            type = MusicEffectType.CAMERA_TRACK,
            sourceArtist = trackData.artist,
            coverUrl = trackData.coverUrl,
            sourceTrackUrl = trackData.sourceUrl,
            subtitle = trackData.subtitle
        )
    }

    private fun effectFile(name: String, extension: String) = File(moviesStorage, "$name.$extension")

    private fun decodeBitmap(uri: Uri, mutable: Boolean): Bitmap {
        val options = BitmapFactory.Options().apply { inMutable = mutable }
        return BitmapFactory.decodeFile(uri.path, options)
            ?: throw IOException("Cannot decode bitmap $uri")
    }

    private fun writePng(file: File, bitmap: Bitmap) {
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, PNG_QUALITY, it) }
    }

    private fun File.deleteContent(keep: (File) -> Boolean = { true }): Boolean =
        listFiles()?.filter(keep)?.map { it.deleteRecursively() }?.all { it } ?: true

    private fun VideoRecordRange.toSourceParams() =
        SerializableVideoParams.SerializableVideoSourceParams(
            sourceUri = sourceUri,
            fromPositionMs = playFromMs,
            toPositionMs = playToMs,
            durationMs = durationMs,
            rotation = rotation,
            type = type,
            pipApplied = pipApplied,
            additionalAudioSourceUri = additionalAudioSourceUri,
            containsAudio = containsAudio
        )

    private companion object {
        const val TAG = "EditorSessionHelper"
        const val PNG_EXTENSION = "png"
        const val GIF_EXTENSION = "gif"
        const val WAV_EXTENSION = "wav"
        const val PNG_QUALITY = 100
        const val COVER_FILE_PREFIX = "cover_"
        const val REPEATED_FILE_PREFIX = "repeated_"
    }
}
