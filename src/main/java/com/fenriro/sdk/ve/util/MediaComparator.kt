package com.fenriro.sdk.ve.util

import android.content.Context
import com.fenriro.sdk.ve.processing.FFmpeg
import java.io.File

/**
 * Class that helps to compare two media entries.
 *
 * @param ffmpeg reference to ffmpeg library to easy call ffmpeg.
 * @param context required to create tmp files.
 */
internal class MediaComparator(
        private val ffmpeg: FFmpeg,
        private val context: Context
) {

    companion object {

        private const val TAG = "MediaComparator"

        /**
         * Captures the number after "All:" in each SSIM stats line, e.g. "All:0.953" gives 0.953;
         * only the digit.digits form matches.
         */
        private val SSIM_ALL_VALUE_REGEX = Regex("(?<=All:)[0-9]\\.[0-9]+")

        /**
         * An average SSIM of 0.89 or higher counts as the same media.
         */
        private const val MAX_DIFF_COEFFICIENT = 0.89
    }

    /**
     * Creates a file where FFmpeg will save its result of comparison.
     *
     * @param context requires to create a tmp file.
     * */
    private fun createTmpResultFile(context: Context): File {
        // The name comes from the current millis in the cache dir; a file already there with that
        // name is replaced by an empty one.
        return File(
                context.cacheDir,
                "${System.currentTimeMillis()}.txt"
        ).apply {
            if (exists()) {
                delete()
            }
            createNewFile()
        }
    }

    /**
     * Reads FFmpeg result file on each line and transform them to Double
     *
     * @param data data that was returned from FFmpeg
     *
     * @return average number of comparison
     * */
    private fun getResult(data: File): Double {
        // Averages per-frame values; an empty file averages to NaN, and NaN never passes the
        // threshold.
        return data.useLines {
            it
                    .map { frameData -> getSsimAllValue(frameData = frameData) }
                    .toList()
        }.average()
    }

    /**
     * Executes a regex on the passed string.
     *
     * @param frameData data string to execute a regex on it.
     *
     * @return found value
     * */
    private fun getSsimAllValue(frameData: String): Double {
        // A line without a parsable "All:" value counts as 0.0, which pulls the average down.
        return SSIM_ALL_VALUE_REGEX.find(frameData)?.value?.toDoubleOrNull() ?: 0.0
    }

    /**
     * Starts comparison of two files and returns [Boolean] on if two file looks the same or not.
     *
     * @param main main file for comparison.
     * @param ref reference file to compare [main] with.
     *
     * @return `true` if two file looks the same and `false` other. `null` will return on error.
     * */
    fun isMediaTheSame(main: File, ref: File): Boolean? {
        val resultTmpFile = createTmpResultFile(context)

        // "-f null -" discards the decoded frames, so the ssim stats file is the only output.
        val process = ffmpeg.execute(arrayOf(
                "-hide_banner",
                "-i",
                main.absolutePath,
                "-i",
                ref.absolutePath,
                "-filter_complex",
                "ssim=f=${resultTmpFile.absolutePath}",
                "-f",
                "null",
                "-",
        ))

        // Drain the error output before waiting for the process to finish
        process.errorStream.reader().readText()

        val rc = process.waitFor()

        if (rc == 0) {
            // The result file is read and deleted only after a zero exit code.
            getResult(resultTmpFile).also { diffCoefficient ->
                resultTmpFile.delete()
                return diffCoefficient >= MAX_DIFF_COEFFICIENT
            }
        } else {
            return null
        }
    }
}
