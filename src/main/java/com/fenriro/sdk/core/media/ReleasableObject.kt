package com.fenriro.sdk.core.media

/**
 * Holds resources (GL objects, codecs, pooled buffers, surfaces) that its owner frees explicitly.
 */
fun interface ReleasableObject {

    /**
     * Frees the held resources; the object must not be used afterwards.
     */
    fun release()
}
