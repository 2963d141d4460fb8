/*
 * Checks how DefaultExportErrorParser turns the exception that failed an export into an
 * ExportError: file and permission failures, FFmpeg failures, and anything else.
 */
package com.fenriro.sdk.export.data

import com.fenriro.sdk.ve.processing.FFmpegException
import java.io.FileNotFoundException
import org.junit.Assert.assertEquals
import org.junit.Test

/** Rules of export error parsing: the exception that failed a video becomes the error shown. */
class DefaultExportErrorParserTest {

    private val parser = DefaultExportErrorParser()

    @Test
    fun failuresWritingFilesAreResultErrors() {
        // A file that cannot be opened and a denied permission both map to the same result error.
        assertEquals(ExportError.EXPORT_RESULT_ERROR, parser.parse(FileNotFoundException("/export/a.mp4")))
        assertEquals(ExportError.EXPORT_RESULT_ERROR, parser.parse(SecurityException("denied")))
    }

    @Test
    fun ffmpegFailuresAndOthersAreToldApart() {
        assertEquals(ExportError.FFMPEG_ERROR, parser.parse(FFmpegException("gif", null)))
        // An exception that matches neither rule above falls back to UNKNOWN.
        assertEquals(ExportError.UNKNOWN, parser.parse(IllegalStateException("No exception in export video and preview tasks!")))
    }
}
