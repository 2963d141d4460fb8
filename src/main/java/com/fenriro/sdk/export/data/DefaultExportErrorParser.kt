/*
 * Maps an exception thrown during export to an ExportError category, so callers can react to a
 * category rather than to concrete exception types.
 */
package com.fenriro.sdk.export.data

import android.media.MediaCodec
import com.fenriro.sdk.ve.processing.FFmpegException
import java.io.IOException

class DefaultExportErrorParser : ExportErrorParser {

    /**
     * Branches are tested from top to bottom, so the first matching type decides the category.
     */
    override fun parse(t: Throwable) = when (t) {
        is MediaCodec.CodecException -> ExportError.CODEC_ERROR
        is SecurityException,
        is UninitializedPropertyAccessException,
        is NoSuchFileException,
        is FileAlreadyExistsException,
        is IOException -> ExportError.EXPORT_RESULT_ERROR
        is FFmpegException -> ExportError.FFMPEG_ERROR
        else -> ExportError.UNKNOWN
    }
}
