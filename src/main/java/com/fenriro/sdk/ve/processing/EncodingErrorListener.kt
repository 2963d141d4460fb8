/*
 * Callback through which an encoding failure is reported as a Throwable.
 */
package com.fenriro.sdk.ve.processing

/**
 * @suppress
 */
interface EncodingErrorListener {
    fun onEncodingErrorOccurred(throwable: Throwable)
}
