package com.fenriro.sdk.ve.processing

import android.util.Log
import java.io.File

class FFmpegAudioProcessor(
    private val ffmpeg: FFmpeg
) {
    companion object {
        private const val TAG = "ExtractAudioProcessor"
    }

    data class Params(
        val bitrateKbs: Int = 64
    )

    data class Range(
        val start: String,
        val duration: String
    )

    /**
     * Waits for ffmpeg to end, and returns false only when ffmpeg.execute throws FFmpegException: a
     * video without sound leaves no file, which callers check. "-ss" comes after "-i", so it
     * applies to the output and ffmpeg reads from the start up to range.start.
     */
    fun extract(audioDest: File, videoFilePath: String, range: Range, params: Params) : Boolean {
        val cmd = arrayOf(
            "-i", videoFilePath,
            "-ss", range.start,
            "-t", range.duration,
            "-map","0:a",
            "-ab", "${params.bitrateKbs}k",
            "-c", "copy",
            audioDest.absolutePath
        )

        return try {
            // stderr is read to its end while ffmpeg runs, so a full pipe never blocks it.
            ffmpeg.execute(cmd).run { errorStream.readBytes(); waitFor() }
            true
        } catch (e: FFmpegException) {
            Log.w(TAG, "Cannot extract audio file", e)
            false
        }
    }

    /**
     * Waits for ffmpeg to end and returns whether it wrote the silence. range.start is ignored;
     * only range.duration sets the length of the 48000 Hz silence.
     */
    fun createSilentAudio(audioDest: File, range: Range, params: Params) : Boolean {
        val cmd = arrayOf(
            "-f", "lavfi",
            "-i", "anullsrc=sample_rate=48000",
            "-t", range.duration,
            "-ab", "${params.bitrateKbs}k",
            audioDest.absolutePath
        )

        return try {
            ffmpeg.execute(cmd).run { errorStream.readBytes(); waitFor() } == 0
        } catch (e: FFmpegException) {
            Log.w(TAG, "Cannot create silence audio file", e)
            false
        }
    }

    fun combine(destFile: File, audioSourcePaths: List<String>, params: Params): Boolean {
        val cmd = mutableListOf<String>()

        val n = audioSourcePaths.size
        audioSourcePaths.forEach { path ->
            cmd += "-i"
            cmd += path
        }
        // Inputs are joined in list order. For three paths: "[0:a][1:a][2:a]concat=n=3:v=0:a=1".
        val filterComplex = audioSourcePaths.indices
            .joinToString("") { index -> "[$index:a]" } + "concat=n=$n:v=0:a=1"

        cmd += "-filter_complex"
        cmd += filterComplex

        cmd += "-ab"
        cmd += "${params.bitrateKbs}k"

        cmd += destFile.absolutePath

        return try {
            ffmpeg.execute(cmd.toTypedArray()).run { errorStream.readBytes(); waitFor() } == 0
        } catch (e: FFmpegException) {
            Log.w(TAG, "Cannot combine audio files", e)
            false
        }
    }
}
