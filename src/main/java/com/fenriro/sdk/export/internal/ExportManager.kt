/*
 * Runs a video export as a blocking call and reports the outcome as a Result. Each attempt goes
 * through a fresh ExportTask, held in a volatile field so that stopExport called on another thread
 * reaches the current task. exportInternal retries on decoding or encoding failures by calling
 * itself with changed settings. After a successful run, it optionally makes a GIF preview and
 * reads the duration of the output file.
 */
package com.fenriro.sdk.export.internal

import android.content.Context
import android.net.Uri
import android.util.Log

import androidx.core.net.toUri

import com.fenriro.sdk.core.media.CodecConfiguration
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.export.data.ExportParams
import com.fenriro.sdk.export.data.ExportProgressListener
import com.fenriro.sdk.export.data.ExportedVideo
import com.fenriro.sdk.export.internal.exceptions.ExportDecodingException
import com.fenriro.sdk.export.internal.exceptions.ExportEncodingException
import com.fenriro.sdk.export.internal.exceptions.ExportProcessException
import com.fenriro.sdk.ve.ext.VideoEditorLicenceUtils
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import com.fenriro.sdk.ve.processing.GifMaker
import com.fenriro.sdk.ve.render.IMaskRendererFactory

internal class ExportManager(
    private val videoDecoderFactory: VideoDecoderFactory,
    private val maskFactory: IMaskRendererFactory,
    private val gifMaker: GifMaker,
    private val videoDurationExtractor: DurationExtractor,
) {
    init {
        // This only logs a warning; construction and export still proceed.
        if (!VideoEditorLicenceUtils.supportsExportApi) {
            Log.w("EditorLicense", "License token does not support Export API!")
        }
    }

    @Volatile
    private var exportTask: ExportTask? = null

    /**
     * Waits on any earlier task before publishing the new one in the field.
     */
    private fun createNewTask(): ExportTask {
        exportTask
            ?.waitForFinish()
        exportTask = null

        return ExportTask()
            .apply { exportTask = this }
    }

    @Throws(ExportProcessException::class, InterruptedException::class)
    private fun exportInternal(
        context: Context,
        initialCodecConfig: CodecConfiguration,
        request: ExportParams,
        resultUri: Uri,
        progressListener: ExportProgressListener,
        isFallbackCodecUsed: Boolean,
    ) {
        // A decoding failure turns off the fast hardware encoder for one more attempt, and an
        // encoding failure moves to the fallback codec. Both retries recurse, so a decoding retry
        // that then fails on encoding can still switch codec.
        var codecConfig = initialCodecConfig
        var fallback = isFallbackCodecUsed
        try {
            createNewTask().execute(
                context = context,
                progressListener = progressListener,
                videoDecoderFactory = videoDecoderFactory,
                maskFactory = maskFactory,
                resultFilePath = resultUri.toString(),
                params = request,
                presetVideoFormat = null,
                fastHwEncoder = !fallback,
            )
        } catch (e: ExportDecodingException) {
            Log.w("ExportTask", "Export error while decoding. Reason: ", e.cause)
            // Retries once with isFallback true; a decoding failure during that run is
            // rethrown.
            if (!fallback) {
                exportInternal(
                    context = context,
                    initialCodecConfig = codecConfig,
                    request = request,
                    resultUri = resultUri,
                    progressListener = progressListener,
                    isFallbackCodecUsed = true,
                )
            } else {
                throw e
            }
        } catch (e: ExportEncodingException) {
            Log.w("ExportTask", "Export error while encoding. Codec = $codecConfig", e.cause)
            // Retries only if the fallback differs from the configuration just tried; if
            // switchToFallback returns the same configuration, the exception is rethrown, which
            // ends the chain.
            codecConfig = CodecConfiguration.switchToFallback(codecConfig)
            if (codecConfig != initialCodecConfig) {
                "Restart export with configuration = $codecConfig"
                exportInternal(
                    context = context,
                    initialCodecConfig = codecConfig,
                    request = request,
                    resultUri = resultUri,
                    progressListener = progressListener,
                    isFallbackCodecUsed = fallback,
                )
            } else {
                throw e
            }
        }
    }

    fun export(
        context: Context,
        params: ExportParams,
        listener: ExportProgressListener,
    ): Result<ExportedVideo> = try {
        val resultUri = Uri.parse(params.destDir.toString())
            .buildUpon()
            .appendPath(params.fileName + params.fileExt)
            .build()
        val initialCodecConfig = CodecConfiguration.findCodec(params.useHevcIfPossible)
        exportInternal(
            context, initialCodecConfig, params, resultUri, listener, false
        )

        // Uses the GIF's URI only if the file exists after make; having no preview parameters and
        // having a missing file both give Uri.EMPTY.
        val previewUrl = params.interactivePreviewParams?.let { previewParams ->
            gifMaker.make(resultUri.toString(), previewParams)
            if (previewParams.destFile.exists()) previewParams.destFile.toUri() else Uri.EMPTY
        } ?: Uri.EMPTY

        Result.success(
            ExportedVideo(
                sourceUri = resultUri,
                width = params.size.width,
                height = params.size.height,
                audioReplacement = params.extraAudioFile,
                interactivePreviewUri = previewUrl,
                durationMs = videoDurationExtractor.extractDurationMilliSec(context, resultUri)
            )
        )
    } catch (e: Exception) {
        // Any exception, including a rethrown decoding or encoding failure and
        // InterruptedException, becomes a failed Result instead of propagating.
        Result.failure(e)
    }

    fun stopExport() {
        // Stops only the task currently held in the field, and does nothing if no export has
        // started.
        exportTask?.stop()
    }
}
