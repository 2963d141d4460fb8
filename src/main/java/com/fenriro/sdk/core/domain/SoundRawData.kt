package com.fenriro.sdk.core.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/**
 * Decoded PCM samples of a sound, used to draw its wave.
 *
 * @param sampleRate samples per second of one channel
 * @param channels number of interleaved channels
 * @param samples the 16 bit samples, channels interleaved
 */
@Parcelize
class SoundRawData(
    val sampleRate: Int,
    val channels: Int,
    val samples: List<Short>
) : Parcelable {

    /**
     * Splits the sound into wave blocks and gives the loudness of each block.
     *
     * A window of [visibleDurationMs] is divided into [blocksNumber] blocks; blocks of that length
     * follow one another from [startMs] to the end of the sound ([totalDurationMs]), so the result
     * holds at least [blocksNumber] values when the window covers the sound. Each value is the
     * mean absolute amplitude of its block, from 0 (silence) to 1 (full scale). Blocks past the
     * end of the samples are 0.
     */
    fun getResampleData(
        blocksNumber: Float,
        totalDurationMs: Long,
        visibleDurationMs: Long,
        startMs: Long
    ): List<Float> {
        if (blocksNumber <= 0f || totalDurationMs <= 0L || visibleDurationMs <= 0L) {
            return emptyList()
        }
        val blockDurationMs = visibleDurationMs / blocksNumber.toDouble()
        val count = max(
            ceil(blocksNumber.toDouble()),
            ceil((totalDurationMs - startMs) / blockDurationMs)
        ).toInt()
        // Position in the sample list is proportional to time, which also holds for reduced data.
        val samplesPerMs = samples.size.toDouble() / totalDurationMs
        return List(count) { index ->
            val fromMs = startMs + index * blockDurationMs
            val from = (fromMs * samplesPerMs).toInt().coerceIn(0, samples.size)
            val to = ((fromMs + blockDurationMs) * samplesPerMs).toInt().coerceIn(from, samples.size)
            if (to <= from) {
                0f
            } else {
                var sum = 0L
                for (i in from until to) {
                    sum += abs(samples[i].toInt())
                }
                min(1f, sum.toFloat() / (to - from) / Short.MAX_VALUE)
            }
        }
    }
}
