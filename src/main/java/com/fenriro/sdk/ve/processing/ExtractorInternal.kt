/*
 * Moves trim bounds onto real sample times of one track, chosen at creation by the video flag.
 * Both methods start with seekTo and then step with advance, so they share one extractor position;
 * call release when no more lookups are needed.
 */
package com.fenriro.sdk.ve.processing

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.ve.media.FFmpegMediaExtractor
import java.io.IOException

/**
 * @hide
 */
internal class ExtractorInternal private constructor(private val extractor: FFmpegMediaExtractor) {

    fun extractEndPositionMicroSec(initialEndUs: Long): Long {
        extractor.seekTo(initialEndUs)
        var resultEndUs: Long = Long.MIN_VALUE

        // If the seek lands at or past the end, the requested end is kept; otherwise every later
        // sample is scanned for the largest time not past it. For example, end 5000 with samples
        // 4000, 4500 and 5200 gives 4500, and Long.MIN_VALUE if none qualifies.
        if (extractor.sampleTime >= initialEndUs) {
            return initialEndUs
        }

        do {
            val samlpeTime = extractor.sampleTime
            if (samlpeTime <= initialEndUs) {
                resultEndUs = maxOf(samlpeTime, resultEndUs)
            }
        } while (extractor.advance())

        return resultEndUs
    }

    /**
     * Extract start position to be adjusted with key frame to start trimming
     */
    fun extractStartPositionMicroSec(initialStartUs: Long): Long {
        extractor.seekTo(initialStartUs)

        // actual start is not less than given start and not default
        if (extractor.sampleTime >= initialStartUs && initialStartUs != Long.MIN_VALUE) {
            return extractor.sampleTime
        }

        var resultStartUs: Long = Long.MAX_VALUE
        var sampleTime: Long
        do {
            sampleTime = extractor.sampleTime
            if (sampleTime >= initialStartUs) {
                resultStartUs = minOf(sampleTime, resultStartUs)
            }
        } while (extractor.advance() && !extractor.isKeyFrame())

        // The scan stops on reaching the next key frame, whose time the loop never checks. So
        // start 3000 with samples 2000, 2500 and key frame 4000 falls through to return 4000.
        return when {
            resultStartUs != Long.MAX_VALUE -> {
                resultStartUs
            }
            extractor.sampleTime != -1L -> {
                extractor.sampleTime
            }
            else -> {
                sampleTime
            }
        }
    }

    fun release() {
        extractor.release()
    }

    companion object {
        /**
         * Just instantiate the extractor.
         */
        @JvmStatic
        fun getInstance(context: Context, uri: Uri, video: Boolean): ExtractorInternal {
            val mediaExtractor =
                FFmpegMediaExtractor.getInstance(context, uri, video)
                    ?: throw IOException("Failed to instantiate extractor")
            return ExtractorInternal(mediaExtractor)
        }
    }
}
