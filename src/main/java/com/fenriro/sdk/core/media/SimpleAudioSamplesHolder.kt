package com.fenriro.sdk.core.media

import com.fenriro.sdk.core.domain.Rational
import java.nio.ByteBuffer

/**
 * Holder for a buffer that belongs to no pool: its memory is reclaimed by the garbage collector,
 * so [release] only drops the reference to the samples.
 */
class SimpleAudioSamplesHolder(
    override val timestampSec: Rational,
    buffer: ByteBuffer
) : AudioSamplesHolder {

    private var samples: ByteBuffer? = buffer

    override val buffer: ByteBuffer
        get() = checkNotNull(samples) { "Samples at $timestampSec s were already released" }

    override fun createCopy(timestampSec: Rational, slicedBuffer: ByteBuffer): AudioSamplesHolder =
        SimpleAudioSamplesHolder(timestampSec, slicedBuffer)

    override fun release() {
        samples = null
    }
}
