package com.fenriro.sdk.core

import java.io.File

/**
 * Called when encoding of a media file has finished.
 */
fun interface MediaEncodingCompletedListener {

    /**
     * @param file the encoded file
     * @param audioSize size of the encoded audio in bytes
     * @param error the failure, or null if encoding succeeded
     */
    fun onMediaEncodingCompleted(file: File, audioSize: Long, error: Throwable?)
}
