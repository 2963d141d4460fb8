package com.fenriro.sdk.core.media

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Pool of [count] direct buffers in native byte order. A slot's buffer is allocated on first use
 * and grown when a larger size is requested. Safe to use from several threads.
 */
class DefaultMediaBufferProvider(private val count: Int) : MediaBufferProvider {

    private val buffers = arrayOfNulls<ByteBuffer>(count)
    private val inUse = BooleanArray(count)

    override val isAvailable: Boolean
        @Synchronized get() = inUse.any { !it }

    @Synchronized
    override fun provide(size: Int): Pair<Int, ByteBuffer> {
        val index = inUse.indexOfFirst { !it }
        check(index >= 0) { "All $count buffers are in use" }
        val current = buffers[index]
        val buffer = if (current == null || current.capacity() < size) {
            ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder()).also { buffers[index] = it }
        } else {
            current
        }
        buffer.clear()
        inUse[index] = true
        return index to buffer
    }

    @Synchronized
    override fun release(dataIndex: Int) {
        inUse[dataIndex] = false
    }
}
