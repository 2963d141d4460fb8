package com.fenriro.sdk.veui.domain

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.core.net.toFile
import com.fenriro.sdk.ve.processing.FFmpeg
import com.fenriro.sdk.ve.processing.FFmpegException
import java.io.File
import java.util.Locale

/**
 * Makes the repeated track as a WAV file (16-bit PCM) with the FFmpeg binary the app ships: the
 * source is looped and the output is cut at the wanted duration.
 */
class WavRepeatedAudioMaker(context: Context) : RepeatedAudioMaker {

    private val ffmpeg = FFmpeg(context)

    override fun makeRepeatedAudio(source: Uri, durationMs: Long, dest: File): Uri? {
        // FFmpeg reads a path, so only file sources can be repeated.
        val sourcePath = if (source.scheme == null) source.path else source.toFile().absolutePath
        val cmd = arrayOf(
            "-y",
            "-loglevel", "error",
            "-stream_loop", "-1",
            "-i", sourcePath.orEmpty(),
            "-t", String.format(Locale.US, "%.3f", durationMs / 1000.0),
            "-vn",
            "-c:a", "pcm_s16le",
            dest.absolutePath
        )
        return try {
            val exitCode = ffmpeg.execute(cmd).run {
                // Its messages are drained so that a full pipe never blocks the process.
                errorStream.use { it.readBytes() }
                waitFor()
            }
            if (exitCode == 0 && dest.length() > 0) Uri.fromFile(dest) else null
        } catch (e: FFmpegException) {
            Log.w(TAG, "Cannot make repeated audio", e)
            null
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "Cannot make repeated audio of $source", e)
            null
        }
    }

    private companion object {
        const val TAG = "WavRepeatedAudioMaker"
    }
}
