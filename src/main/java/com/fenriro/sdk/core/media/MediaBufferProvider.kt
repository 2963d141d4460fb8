package com.fenriro.sdk.core.media

import java.nio.ByteBuffer

/**
 * Pool of byte buffers addressed by index. A buffer taken with [provide] stays in use until
 * [release] is called with its index.
 */
interface MediaBufferProvider {

    /**
     * Whether [provide] can hand out a buffer now.
     */
    val isAvailable: Boolean

    /**
     * Takes a free buffer with at least [size] bytes, cleared, and returns its index with it.
     */
    fun provide(size: Int): Pair<Int, ByteBuffer>

    /**
     * Puts the buffer with this index back into the pool.
     */
    fun release(dataIndex: Int)
}
