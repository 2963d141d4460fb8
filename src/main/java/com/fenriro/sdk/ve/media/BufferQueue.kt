package com.fenriro.sdk.ve.media

import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A fixed pool of native output buffers (native-ve-sdk), filled by a decoder or formatter and
 * given back by whoever consumed them. Callbacks hear how many buffers are free after each change.
 */
class BufferQueue(bufferCount: Int, bufferSize: Int) {

    fun interface Callback {
        fun onBufferQueueStatusUpdated(newValue: Int)
    }

    private val callbacks = CopyOnWriteArrayList<Callback>()

    /** The native queue, handed to native formatters. */
    val nativeHandle: Long = nativeCreate(bufferCount, bufferSize)

    val availableBuffers: Int
        get() = nativeAvailable(nativeHandle)

    /** The callback hears the current count at once. */
    fun addCallback(callback: Callback) {
        callbacks += callback
        callback.onBufferQueueStatusUpdated(availableBuffers)
    }

    fun removeCallback(callback: Callback) {
        callbacks -= callback
    }

    /** A free buffer and its index, or null when all are in use. */
    fun acquire(): Pair<Int, ByteBuffer>? {
        val index = nativeAcquire(nativeHandle)
        return if (index < 0) null else index to nativeBuffer(nativeHandle, index)
    }

    fun release(index: Int) {
        nativeRelease(nativeHandle, index)
    }

    fun destroy() {
        nativeDestroy(nativeHandle)
    }

    @Suppress("unused") // Called by the native queue.
    private fun onNativeStatusUpdated(available: Int) {
        callbacks.forEach { it.onBufferQueueStatusUpdated(available) }
    }

    private external fun nativeCreate(count: Int, size: Int): Long
    private external fun nativeAcquire(handle: Long): Int
    private external fun nativeRelease(handle: Long, index: Int)
    private external fun nativeBuffer(handle: Long, index: Int): ByteBuffer
    private external fun nativeAvailable(handle: Long): Int
    private external fun nativeDestroy(handle: Long)

    private companion object {
        init {
            System.loadLibrary("native-ve-sdk")
        }
    }
}
