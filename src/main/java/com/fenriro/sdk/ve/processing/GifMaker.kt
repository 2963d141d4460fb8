/*
 * Turns a time range of a video into a GIF with a single ffmpeg filter graph. make builds the
 * seek, duration, filter and output arguments, starts ffmpeg, reads all of its stderr, and maps
 * the exit code to a Boolean, deleting the output on failure.
 */
package com.fenriro.sdk.ve.processing

import android.os.SystemClock
import android.util.Log
import java.io.File
import java.io.InputStreamReader

class GifMaker(private val ffmpeg: FFmpeg) {
    companion object {
        private const val TAG = "GifMaker"

        private const val SCALE_ALGORITHM = "lanczos"
        /**
         * Keeps the source, then appends the frames from index 1 up to before 29, reversed and
         * with timestamps reset, so the clip plays forward and then back.
         */
        private const val REVERSE_FILTER =
            "split[rsrc][rtmp];[rtmp]trim=start_frame=1:end_frame=29,setpts=PTS-STARTPTS,reverse[reversed];[rsrc][reversed]concat"
        /**
         * Builds a palette from one copy of the frames and applies it to the other copy.
         */
        private const val DITHERING_FILTER = "split[psrc0][psrc1];[psrc0]palettegen[palette];[psrc1][palette]paletteuse"
    }

    data class Params(
        val destFile: File,
        val sourceVideoRangeMs: LongRange = LongRange(0, 1000),
        val fps: Int = 15,
        val width: Int = 240,
        val useDithering: Boolean = true,
        val reverse: Boolean = true,
    )

    @Throws(FFmpegException::class)
    fun make(srcVideoPath: String, params: Params, overwrite: Boolean = false): Boolean {
        Log.d(TAG, "Make gif with params: $params")

        /**
         * -ss and -t come before -i, so they seek within the input: range 500..2000 gives -ss
         * 500ms -t 1500ms. A height of -1 keeps the aspect ratio, and a null "-y" is dropped by
         * filterNotNull.
         */
        val cmd = arrayOf(
            "-ss", "${params.sourceVideoRangeMs.first}ms",
            "-t", "${params.sourceVideoRangeMs.last - params.sourceVideoRangeMs.first}ms",
            "-i", srcVideoPath,
            "-filter_complex", "scale=${params.width}:-1:flags=$SCALE_ALGORITHM,${
                if (params.reverse) "$REVERSE_FILTER," else ""
            }" + "fps=${params.fps}${if (params.useDithering) ",$DITHERING_FILTER" else ""}",
            if (overwrite) "-y" else null,
            params.destFile.absolutePath
        ).filterNotNull().toTypedArray()

        val time = SystemClock.elapsedRealtime()

        /**
         * Nothing here catches an FFmpegException from execute, which is why make declares it.
         */
        val process = ffmpeg.execute(cmd)
        /**
         * Blocks the calling thread until ffmpeg exits, reading its stderr meanwhile so that a full
         * pipe never blocks it. Non-zero exit logs stderr and removes any partial output.
         */
        val error = InputStreamReader(process.errorStream, Charsets.UTF_8).readText()
        val result = if (process.waitFor() == 0) {
            true
        } else {
            Log.e(TAG, "ERROR $error")

            // Clean up after error
            params.destFile.delete()

            false
        }
        Log.d(TAG, "Gif exported in ${SystemClock.elapsedRealtime() - time} ms")
        return result
    }
}
