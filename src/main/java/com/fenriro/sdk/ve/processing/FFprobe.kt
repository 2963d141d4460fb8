package com.fenriro.sdk.ve.processing

import android.content.Context
import java.io.File
import java.io.IOException

/**
 * Provide simple way for executing ffprobe binaries.
 * All native libs (executable and shared objects) should be placed in application's library folder
 */
internal class FFprobe(context: Context) {
    companion object {
        private const val TAG = "FFprobe"

        private const val EXECUTABLE_NAME = "libffprobebnbexec.so"
    }

    private val executablePath: String = context.applicationInfo.nativeLibraryDir

    /**
     * Executes ffprobe with the arguments specified
     *
     * @param cmd ffprobe arguments
     */
    @Throws(FFmpegException::class)
    fun execute(cmd: Array<String>) : Process {
        // The binary path goes first and cmd follows unchanged.
        val finalCmd = arrayOf(File(executablePath, EXECUTABLE_NAME).absolutePath, *cmd)
        // An envp array replaces the whole child environment, so only LD_LIBRARY_PATH is set. It
        // points at the same dir so the bundled shared objects resolve.
        val envp = arrayOf("LD_LIBRARY_PATH=${executablePath}")

        // Only a failure to start is wrapped. The exit code is not checked here, so callers must
        // wait on the Process.
        return try {
            Runtime.getRuntime().exec(finalCmd, envp)
        } catch (e: IOException) {
            throw FFmpegException("Error during ffmpeg execution", e)
        }
    }
}
