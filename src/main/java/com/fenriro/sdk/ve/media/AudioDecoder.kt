package com.fenriro.sdk.ve.media

import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.media.RecordingParams
import java.nio.ByteBuffer

/**
 * A decoder of an audio track into PCM of an output [Format], in buffers of a [BufferQueue].
 */
interface AudioDecoder : MediaDecoder {

    /** PCM encoding (AudioFormat.ENCODING_*), channels and sample rate. */
    data class Format(val format: Int, val channelCount: Int, val sampleRate: Int) {
        companion object {
            /** The recording format of the SDK. */
            @JvmField
            val DEFAULT = Format(
                RecordingParams.getAudioFormatEncoding(),
                RecordingParams.getChannelCount(),
                RecordingParams.getAudioSampleRate()
            )
        }
    }

    /** Gets the decoded buffers, and the free-buffer count of the decoder's queue. */
    interface FrameListener : BufferQueue.Callback {
        /**
         * [numSamples] frames (samples per channel) of [format] at [presentationTimeSec] on the
         * source, in the queue buffer [dataIndex], given back with releaseBuffer.
         */
        fun onAudioBufferDecoded(
            format: Format,
            dataIndex: Int,
            buffer: ByteBuffer,
            presentationTimeSec: Rational,
            numSamples: Int
        )
    }
}
