package com.fenriro.sdk.core.data

import java.nio.ByteBuffer

/**
 * Mixing of 16 bit PCM audio (little endian, as Android decoders give it).
 */
object AudioSamplesMixer {

    /**
     * Volume [mixSamples] treats as 1.0.
     */
    private const val UNIT_VOLUME = 256

    private const val BYTES_PER_SAMPLE = 2

    /**
     * Fills [buffer] with silence from its position to its limit. The position does not move.
     */
    fun erase(buffer: ByteBuffer) {
        for (i in buffer.position() until buffer.limit()) {
            buffer.put(i, 0)
        }
    }

    /**
     * Adds the samples of [src] to the samples of [dst], from the position of each, scaled by
     * [volume] / 256 (256 keeps the level). Sums are clipped to the 16 bit range. Both positions
     * move past the mixed samples; mixing stops when either buffer runs out.
     */
    fun mixSamples(src: ByteBuffer, dst: ByteBuffer, volume: Int) {
        val count = minOf(src.remaining(), dst.remaining()) / BYTES_PER_SAMPLE
        var srcIndex = src.position()
        var dstIndex = dst.position()
        repeat(count) {
            val sample = readSample(src, srcIndex) * volume / UNIT_VOLUME
            val mixed = (readSample(dst, dstIndex) + sample)
                .coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt())
            dst.put(dstIndex, (mixed and 0xFF).toByte())
            dst.put(dstIndex + 1, (mixed shr 8).toByte())
            srcIndex += BYTES_PER_SAMPLE
            dstIndex += BYTES_PER_SAMPLE
        }
        src.position(srcIndex)
        dst.position(dstIndex)
    }

    private fun readSample(buffer: ByteBuffer, index: Int): Int =
        (buffer.get(index).toInt() and 0xFF) or (buffer.get(index + 1).toInt() shl 8)
}
