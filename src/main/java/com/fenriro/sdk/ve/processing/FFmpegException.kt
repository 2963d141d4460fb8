package com.fenriro.sdk.ve.processing

/**
 * Thrown in case of ffmpeg execution with errors or if binaries weren't found
 */
class FFmpegException(errorMessage: String, errorCause: Throwable?) : Exception(errorMessage, errorCause)
