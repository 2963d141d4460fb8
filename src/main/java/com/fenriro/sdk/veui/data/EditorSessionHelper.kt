/*
 * Declares the contract for an editor session's persistent data: storage directories for camera,
 * movie and slideshow files, the captions location and language, saving and clearing editor and
 * trimmer sessions, and saving, naming and deleting files such as bitmaps, GIFs, videos and
 * imported media. It extends LastSessionProvider and SessionParamsProvider, so one implementation
 * serves both roles. It also builds music effects for the editor and exposes the entry point and
 * aspect settings as mutable state.
 */
package com.fenriro.sdk.veui.data

import android.content.ContentResolver
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelUuid

import com.fenriro.sdk.core.data.LastSessionProvider
import com.fenriro.sdk.core.data.SessionParamsProvider
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.veui.captions.CaptionsLanguage

import java.io.File
import java.nio.ByteBuffer

interface EditorSessionHelper : LastSessionProvider, SessionParamsProvider {
    val captionsLocation: String?
    val cameraStorage: File
    val moviesStorage: File
    val slideshowStorage: File

    fun saveCaptionsLocation(loc: String?)

    // region CaptionsLanguage
    fun deserializeCaptionsLanguage(): CaptionsLanguage?
    fun saveCaptionsLanguage(lang: CaptionsLanguage)
    // endregion

    // region Session
    fun saveEditorSession(records: List<VideoRecordRange>)
    fun saveTrimmerSession(records: List<VideoRecordRange>, transitions: List<VisualTimedEffect>)
    fun clearEditorSession()
    // endregion

    // region Files
    fun getBlurMaskBitmap(uri: Uri): Bitmap
    fun getTextBitmap(uri: Uri): Bitmap
    /**
     * The speed parameter defaults to 1f, so callers that omit it check space for normal-speed
     * output.
     */
    fun hasEnoughSpace(totalDurationMs: Long, speed: Float = 1f): Boolean
    /**
     * Unlike saveTextBitmap, this accepts a null bitmap and still has to return a Uri for the
     * given uuid.
     */
    fun saveBlurMaskBitmap(
        uuid: ParcelUuid,
        bitmap: Bitmap?,
        overwrite: Boolean
    ): Uri

    fun saveTextBitmap(
        uuid: ParcelUuid,
        bitmap: Bitmap,
        overwrite: Boolean
    ): Uri
    fun saveCoverPicture(bitmap: Bitmap): Uri
    /**
     * Returns a nullable Uri, so callers must handle a GIF that was not saved.
     */
    fun saveGif(id: String, buffer: ByteBuffer): Uri?
    fun saveVideo(videoRange: VideoRecordRange): VideoRecordRange

    /**
     * Copies content from a content-resolver Uri into targetDir; the nullable result signals a
     * failed copy.
     */
    fun saveExternalFile(
        uri: Uri,
        targetDir: File,
        contentResolver: ContentResolver
    ): Uri?

    fun generateTimestampFileName(): String
    fun generateHashcodeFileName(hashCodeProducer: Any): String
    /**
     * The caller's predicate picks which files are deleted.
     */
    fun clearFiles(predicate: (File) -> Boolean)
    /**
     * Each clear method reports success as a Boolean.
     */
    fun clearAll(): Boolean
    fun clearCameraRecords(): Boolean
    fun clearMovies(): Boolean
    fun clearSlideshow(): Boolean
    // endregion

    fun buildEditorMusicEffect(
        trackData: TrackData,
        startOffsetMs: Long,
        startOffsetMsOnSource: Long,
        durationMs: Long,
        trackOffset: Long
    ) : MusicEffect

    /**
     * Both are read-write, so the entry point and aspect settings can change during a session.
     */
    var entryPoint: EntryPoint
    var aspectSettings: AspectSettings
}
