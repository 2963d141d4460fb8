package com.fenriro.sdk.ve

/**
 * Exception of a video editor task.
 *
 * @param errorCause the [Throwable] related to the error.
 */
class VETaskException(errorMessage: String, errorCause: Throwable?) : Exception(errorMessage, errorCause)
