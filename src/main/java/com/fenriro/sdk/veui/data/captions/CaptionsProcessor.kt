/*
 * Builds one m4a audio track from a list of video ranges, uploads it through the loader, and turns
 * the loader's transcription results into parsed captions. prepareAudioFile must run before
 * upload. It stores the ranges and the resulting file in the shared fields videoRanges and
 * audioFile, and upload reads audioFile. A single range has its audio extracted straight from its
 * file path. With several ranges, each one produces an intermediate track, extracted or silent;
 * these are combined into one file and then deleted. getCaptionsProcessingValidationType
 * separately decides whether a list of ranges can be captioned at all.
 */
package com.fenriro.sdk.veui.data.captions

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import android.util.Log
import com.fenriro.sdk.core.ext.getFilePath
import com.fenriro.sdk.core.ext.getTitle
import com.fenriro.sdk.core.ext.waitAccessOrNull
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.isPipApplied
import com.fenriro.sdk.ve.domain.isSlideshow
import com.fenriro.sdk.ve.processing.FFmpegAudioProcessor
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import java.io.File
import java.util.UUID

class CaptionsProcessor(
    private val context: Context,
    private val audioProcessor: FFmpegAudioProcessor,
    private val loader: CaptionsLoader,
    private val parser: CaptionResultsParser
) {
    companion object {
        internal const val LOG_TAG = "CaptionsProcessor"

        /**
         * getCaptionsProcessingValidationType rejects lists with more than this many distinct
         * source URIs.
         */
        private const val MAX_UNIQUE_VIDEO_SOURCES = 1

        /**
         * Timeout in milliseconds passed to waitAccessOrNull each time a produced file is awaited.
         */
        private const val MAX_FILE_ACCESS_TIMEOUT = 5000L

        /**
         * Used both to name upload files and by findLastCreated to recognise them, so changing it
         * stops earlier files from being found.
         */
        const val CAPTION_FILE_PREFIX = "caption_"
        private val PARAMS = CaptionResultsParser.Params(3000L, 1000L, 32)
    }

    private val audioParams = FFmpegAudioProcessor.Params(64)
    /**
     * Ranges used for the last preparation; prepareAudioFile compares them with new ranges to
     * decide whether the existing file can be reused.
     */
    private val videoRanges = mutableListOf<VideoRecordRange>()
    /**
     * Last found or prepared upload file; when it is null, upload returns NoSpeechRecognisedError.
     */
    private var audioFile: File? = null

    /**
     * Returns the most recently modified file with the caption prefix and m4a ending, or null when
     * listFiles returns null or nothing matches.
     */
    private fun findLastCreated(storage: File): File? {
        return storage.listFiles()
            ?.filter { path ->
                val fileName = path.name
                fileName.startsWith(CAPTION_FILE_PREFIX) && fileName.endsWith("m4a")
            }
            ?.maxByOrNull { it.lastModified() }
    }

    private fun generateCaptionUploadFileName(): String =
        "$CAPTION_FILE_PREFIX${UUID.randomUUID()}.m4a"

    private suspend fun prepareAudioMultipleSources(moviesStorage: File): File? {
        val sources = videoRanges.map { it.sourceUri }
        Log.d(LOG_TAG, "Prepare audio file by sources = $sources")

        // Each intermediate name gets a random UUID, so repeated sources do not collide;
        // mapNotNull drops ranges that produced no file, so combine receives only the tracks that
        // succeeded.
        val audioList = videoRanges.mapNotNull {
            val fileName = "${it.sourceUri.getTitle(context)}_${UUID.randomUUID()}"
            val audioFile = File(moviesStorage, "$fileName.m4a")

            val path = it.sourceUri.getFilePath(context)
            // A URI without a file path gets a silent track covering its range instead of
            // extracted audio.
            if (path == null) {
                Log.d(LOG_TAG, "Create silent audio from = ${it.sourceUri}")

                val result =
                    audioProcessor.createSilentAudio(audioFile, it.toFFmpegRange(), audioParams)
                if (result) audioFile.waitAccessOrNull(MAX_FILE_ACCESS_TIMEOUT)?.absolutePath
                else {
                    Log.w(LOG_TAG, "Cannot create silent audio file for = ${it.sourceUri}")
                    null
                }
            } else {
                val result = audioProcessor.extract(audioFile, path, it.toFFmpegRange(), audioParams)
                if (result) {
                    // Wait for file creation.
                    audioFile.waitAccessOrNull(MAX_FILE_ACCESS_TIMEOUT)
                        ?: run {
                            Log.w(LOG_TAG, "Could not extract audio : create silent audio")
                            audioProcessor.createSilentAudio(audioFile, it.toFFmpegRange(), audioParams)
                        }

                    audioFile.waitAccessOrNull(MAX_FILE_ACCESS_TIMEOUT)?.absolutePath
                } else {
                    Log.w(LOG_TAG, "Cannot start extracting audio from video = $path")
                    null
                }
            }
        }

        // Don't start combining process, no audio files
        if (audioList.isEmpty()) {
            Log.w(LOG_TAG, "Cannot generate audio file from ${videoRanges.size} videos")
            return null
        }

        // The combined output gets a prefixed name so that findLastCreated can locate it on a
        // later call.
        val result = File(moviesStorage, generateCaptionUploadFileName())
        val resFile = if (audioProcessor.combine(result, audioList, audioParams)) {
            result.waitAccessOrNull(MAX_FILE_ACCESS_TIMEOUT)
        } else {
            Log.w(LOG_TAG, "Cannot generate caption audio file!")
            null
        }

        // Remove intermediate files
        audioList.forEach { file ->
            Log.d(LOG_TAG, "Delete temporary audio file = $file")
            File(file).delete()
        }

        return resFile
    }

    /**
     * Unlike the multi-source path, this has no silent fallback: an unresolved path, a failed
     * start or a file that never appears all yield null.
     */
    private suspend fun prepareAudioSingleSource(storage: File): File? {
        val result = File(storage, generateCaptionUploadFileName())
        val range = videoRanges.first()
        val path = range.sourceUri.getFilePath(context)

        if (path == null) {
            Log.w(LOG_TAG, "Cannot extract audio : video file path is not resolved")
            return null
        }

        val actualFile = File(path)
        val filePath = actualFile.absolutePath
        val fileExist = actualFile.exists()
        val fileLen = actualFile.length()

        Log.d(LOG_TAG, "Video source file = $filePath, exists = $fileExist, len = $fileLen")

        val rc = audioProcessor.extract(result, actualFile.absolutePath, range.toFFmpegRange(), audioParams)
        if (!rc) {
            Log.w(LOG_TAG, "Cannot start extracting audio from video = $path")
            return null
        }

        val extracted = result.waitAccessOrNull(MAX_FILE_ACCESS_TIMEOUT) ?: run {
            Log.w(LOG_TAG, "Cannot extract audio from video = $path: video has no audio")
            return null
        }

        return extracted
    }

    /**
     * The second value is a duration, not an end time: playFromMs 2000 and playToMs 5000 give
     * Range("2000ms", "3000ms").
     */
    private fun VideoRecordRange.toFFmpegRange(): FFmpegAudioProcessor.Range {
        val duration = playToMs - playFromMs
        return FFmpegAudioProcessor.Range(
            "${playFromMs}ms",
            "${duration}ms"
        )
    }

    /**
     * Returns NOT_AVAILABLE for an empty list, more than one distinct source URI, or a slideshow
     * type on the first range; otherwise NO_SPEECH when picture-in-picture is applied, else
     * AVAILABLE. Three ranges cut from the same URI count as one source.
     */
    fun getCaptionsProcessingValidationType(list: List<VideoRecordRange>): CaptionProcessingValidationType {
        if (list.isEmpty()) return CaptionProcessingValidationType.NOT_AVAILABLE

        // Only a single unique video source that is not a slideshow is supported
        val uniqueSources = hashSetOf<Uri>()
        val uniqueVideoRanges = mutableListOf<VideoRecordRange>()
        list.forEach {
            if (uniqueSources.add(it.sourceUri)) {
                uniqueVideoRanges.add(it)
            }
        }
        return if (uniqueVideoRanges.size > MAX_UNIQUE_VIDEO_SOURCES || isSlideshow(list.first().type)) {
            CaptionProcessingValidationType.NOT_AVAILABLE
        } else {
            if (list.isPipApplied()) {
                CaptionProcessingValidationType.NO_SPEECH
            } else {
                CaptionProcessingValidationType.AVAILABLE
            }
        }
    }

    /**
     * Checks if audio re-creation is required and launches a corresponding processing.
     */
    suspend fun prepareAudioFile(
        storage: File,
        newVideoRanges: List<VideoRecordRange>
    ): Boolean {
        val start = SystemClock.elapsedRealtime()

        // Check the existence of previous created files
        audioFile = findLastCreated(storage)

        // audioFile now holds the newest prefixed file in storage, if any, before the ranges are
        // compared.
        Log.d(LOG_TAG, "Prepare audio. Previous = ${audioFile?.absolutePath}")

        // Ranges are not changed and audio file is already created
        if (audioFile?.exists() == true && videoRanges == newVideoRanges) {
            // Reuse needs both an existing file and ranges equal to those kept from the previous
            // call; on a new instance videoRanges is empty, so only an empty newVideoRanges can
            // match.
            return true
        }

        // Clear previous list of ranges
        videoRanges.clear()
        videoRanges.addAll(newVideoRanges)

        // Prepare caption audio file(s)
        audioFile = if (videoRanges.size == 1) {
            prepareAudioSingleSource(storage) ?: throw NoAudioException()
        } else {
            prepareAudioMultipleSources(storage)
        }

        val time = SystemClock.elapsedRealtime() - start
        Log.d(LOG_TAG, "Prepared audio file = ${audioFile?.absolutePath}, time = $time")

        return audioFile != null
    }

    /**
     * Thrown by prepareAudioFile when single-source extraction yields no file.
     */
    class NoAudioException : IllegalStateException()

    /**
     * Maps each loader outcome one to one; the toString overrides on the objects give readable
     * text in the log call inside transcribe.
     */
    sealed class TranscribeResult {

        data class Success(
            val resultList: List<CaptionResultsParser.Result>
        ) : TranscribeResult()

        object NoInternetConnection : TranscribeResult() {
            override fun toString(): String = "TranscribeResult.NoInternetConnection"
        }

        object NotFound : TranscribeResult() {
            override fun toString(): String = "TranscribeResult.NotFound"
        }

        object NoContent : TranscribeResult() {
            override fun toString(): String = "TranscribeResult.NoContent"
        }

        data class Failure(val throwable: Throwable) : TranscribeResult()
    }

    suspend fun transcribe(location: String): TranscribeResult {
        // Only Success is parsed, using PARAMS; Failure is logged and its error wrapped, and the
        // other cases pass through unchanged.
        val result = when (val loadResult = loader.transcribe(location)) {
            is LoadCaptionsResult.Success -> {
                TranscribeResult.Success(resultList = parser.parse(loadResult.response, PARAMS))
            }

            LoadCaptionsResult.NoInternetConnection -> {
                TranscribeResult.NoInternetConnection
            }

            LoadCaptionsResult.NotFound -> {
                TranscribeResult.NotFound
            }

            LoadCaptionsResult.NoContent -> {
                TranscribeResult.NoContent
            }

            is LoadCaptionsResult.Failure -> {
                val error = loadResult.error
                Log.w(LOG_TAG, "Error while loading captions!", error)
                TranscribeResult.Failure(
                    throwable = error
                )
            }
        }

        Log.d(LOG_TAG, "Transcribed results = $result")
        return result
    }

    /**
     * Initiates upload of the prepared captions audio file.
     */
    suspend fun upload(language: CaptionsLanguage): CaptionsUploadResult {
        // The file is read from the last prepareAudioFile or findLastCreated result, and its name
        // is passed as the upload name.
        val file = audioFile
        if (file == null) {
            Log.w(LOG_TAG, "Cannot upload: file does not exist!")
            return CaptionsUploadResult.NoSpeechRecognisedError
        }

        return loader.upload(file, language, file.name)
    }
}
