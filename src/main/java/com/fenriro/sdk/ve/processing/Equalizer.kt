package com.fenriro.sdk.ve.processing

import java.io.File
import java.io.InputStreamReader

/**
 * @suppress
 */
internal class Equalizer(private val ffmpeg: FFmpeg) {
    /**
     * Blocks until ffmpeg exits and returns true only for exit code 0.
     */
    @Throws(FFmpegException::class, InterruptedException::class)
    fun apply(src: File, dest: File, filterGraph: String): Boolean {
        // `-y` overwrites dest, and the filtered audio is written as 16-bit little-endian PCM.
        val process = ffmpeg.execute(
            arrayOf(
                "-y",
                "-i", src.absolutePath,
                "-af",  filterGraph,
                "-c:a", "pcm_s16le",
                dest.absolutePath
            )
        )
        // The stderr text is read to its end while ffmpeg runs, so a full pipe never blocks it, and
        // then dropped; only the exit code decides the result.
        InputStreamReader(process.errorStream, Charsets.UTF_8).readText()
        return process.waitFor() == 0
    }
}
