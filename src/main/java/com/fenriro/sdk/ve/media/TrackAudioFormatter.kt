package com.fenriro.sdk.ve.media

import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.media.AudioSamplesHolder

/**
 * Track audio formatter interface.
 */
internal interface TrackAudioFormatter {
    /**
     * Add new samples for conversion
     */
    fun addSamples(samples: AudioSamplesHolder?)

    /**
     * Flush formatter and return the processed samples
     */
    fun flush(): List<AudioSamplesHolder>

    /**
     * Release formatter
     */
    fun release()

    /**
     * Reset formatter to [timestampSec]
     */
    fun reset(timestampSec: Rational?)

    /**
     * Check formatter is finished to process.
     */
    val isFinished: Boolean

    /**
     * Get formatter's audio buffer queue
     */
    val queue: BufferQueue
}
