/*
 * Starts the ffmpeg binary, shipped as a file in the app's native library directory, as a child
 * process, and wraps launch IOExceptions in FFmpegException.
 */
package com.fenriro.sdk.ve.processing

import android.content.Context
import java.io.File
import java.io.IOException

/**
 * @suppress
 */
class FFmpeg(context: Context) {

    private val executablePath = context.applicationInfo.nativeLibraryDir

    @Throws(FFmpegException::class)
    fun execute(cmd: Array<String>): Process {
        val execCmd = listOf(File(executablePath, EXECUTABLE_NAME).absolutePath, *cmd).toTypedArray()

        try {
            // A non-null environment array replaces the inherited one, so the child sees only
            // LD_LIBRARY_PATH.
            return Runtime.getRuntime().exec(
                execCmd,
                arrayOf("LD_LIBRARY_PATH=$executablePath")
            )
        } catch (e: IOException) {
            throw FFmpegException("Error during ffmpeg execution", e)
        }
    }

    companion object {
        private const val TAG = "FFMPEG"
        private const val EXECUTABLE_NAME = "libffmpegbnbexec.so"
    }
}
