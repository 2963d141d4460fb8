package com.fenriro.sdk.core.media

import com.fenriro.sdk.core.domain.Rational
import java.nio.ByteBuffer

/**
 * A chunk of PCM audio in the recording format ([RecordingParams]) with the time of its first
 * sample. A holder with a zero-capacity buffer marks the end of a stream. The owner of the
 * underlying memory is told through [release] that the chunk is no longer needed.
 */
interface AudioSamplesHolder : ReleasableObject {

    /**
     * Time of the first sample, in seconds.
     */
    val timestampSec: Rational

    val buffer: ByteBuffer

    /**
     * Holder for the same underlying memory with another time or another view (slice) of the
     * buffer.
     * Copies count as the same reference: releasing either returns the memory.
     */
    fun createCopy(timestampSec: Rational = this.timestampSec, slicedBuffer: ByteBuffer = this.buffer): AudioSamplesHolder

    /**
     * Holder that can be consumed and released independently: its buffer view has its own
     * position and limit. Pooled implementations count the extra reference before calling this.
     */
    fun createNewReference(): AudioSamplesHolder = createCopy(timestampSec, buffer.duplicate())
}
