package com.fenriro.sdk.core.data

/**
 * Told when media on the device (gallery files) changes.
 */
interface MediaContentChangeListener {
    fun onMediaContentChanged()
}
