/*
 * Runs the chunks of one audio track through time-ranged native filters in arrival order.
 * addSamples appends a chunk to the waiting queue. process gives each waiting chunk to the first
 * formatter whose [startSec, endSec) holds its timestamp, or copies it straight into converted.
 * Filter output reaches converted through each formatter's frame listener. Every chunk in
 * converted carries its timestamp mapped through playbackTime, and flush hands converted over and
 * empties it. A null or zero-capacity chunk marks the end of input; isFinished becomes true once
 * nothing is left waiting. reset discards chunks and rebuilds the formatters, and all formatters
 * share the one BufferQueue.
 */
package com.fenriro.sdk.ve.media

import android.os.ParcelUuid
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.media.AudioSamplesHolder
import com.fenriro.sdk.core.media.RecordingParams

/**
 * The formatter of one track: each chunk whose time falls in a filter's range goes through that
 * filter (a native [SingleAudioFormatter]), the others pass unchanged. Time after the track's
 * tempo ranges is moved by what they shortened or lengthened, so the output carries playback time.
 */
internal class AudioFormatterInternal(private val infos: List<FormatterInfo>) : TrackAudioFormatter {

    /**
     * 8 buffers, each sized for 16384 frames at the recording sample size.
     */
    override val queue = BufferQueue(BUFFER_COUNT, BUFFER_FRAMES * RecordingParams.getAudioSampleSize())

    /**
     * infos must not be empty, because first() throws on an empty list.
     */
    private val uuid: ParcelUuid = infos.first().uuid
    private val converted = mutableListOf<AudioSamplesHolder>()
    private val waiting = ArrayDeque<AudioSamplesHolder>()
    /**
     * Rebuilt on reset so that the filters restart without state from before.
     */
    private var formatters = createFormatters()
    private var inputFinished = false

    @Volatile
    override var isFinished: Boolean = false
        private set

    private fun createFormatters(): List<Pair<FormatterInfo, SingleAudioFormatter>> = infos.map { info ->
        info to SingleAudioFormatter(
            uuid = uuid,
            filterGraph = info.filterGraph,
            bufferQueue = queue,
            frameListener = { frame -> converted += frame.data.let { it.createCopy(playbackTime(it.timestampSec)) } }
        )
    }

    /** The time of [sourceSec] once the tempo ranges before it are applied. */
    private fun playbackTime(sourceSec: Rational): Rational {
        // Example with tempo 2 over 10–20 s: source 15 s gives 10 + 5/2 = 12.5 s. Source 30 s gets
        // a shift of 10 * (1 - 1/2) = 5, giving 25 s. With tempo 0.5 the shift is negative and
        // later time moves forward.
        var shiftSec = 0.0
        var time = sourceSec.toDouble()
        infos.filter { it.filterGraph.startsWith(TEMPO) }.forEach { info ->
            val tempo = info.filterGraph.removePrefix(TEMPO).toDouble()
            val start = info.startSec.toDouble()
            val end = info.endSec.toDouble()
            when {
                sourceSec.toDouble() >= end -> shiftSec += (end - start) * (1 - 1 / tempo)
                sourceSec.toDouble() > start -> time = start + (sourceSec.toDouble() - start) / tempo
            }
        }
        // The result is rounded to whole microseconds, as a Rational over 1_000_000.
        return Rational(Math.round((time - shiftSec) * MICROS), MICROS)
    }

    override fun addSamples(samples: AudioSamplesHolder?) {
        if (samples == null || samples.buffer.capacity() == 0) {
            inputFinished = true
            // A zero-capacity final chunk is passed on as a retimed copy, so the end marker
            // reaches the output. A null end adds nothing.
            samples?.let { converted += it.createCopy(playbackTime(it.timestampSec)) }
        } else {
            waiting.addLast(samples)
        }
        process()
    }

    /** Converts the waiting chunks in order until a filter has no free buffer. */
    private fun process() {
        while (waiting.isNotEmpty()) {
            val samples = waiting.first()
            val time = samples.timestampSec
            // The first matching range wins. Ranges are half-open, so a chunk exactly at endSec
            // goes to the next range or passes through unchanged.
            val formatter = formatters.firstOrNull { (info, _) -> time >= info.startSec && time < info.endSec }?.second
            if (formatter == null) {
                converted += samples.createCopy(playbackTime(time))
                waiting.removeFirst()
                continue
            }
            when (formatter.addSamples(samples)) {
                // The chunk stays at the head and processing stops, which keeps the order. A later
                // addSamples or flush retries it. Any other result counts as consumed, and the
                // chunk is released.
                SingleAudioFormatter.ConvertResult.RETRY_LATER -> return
                else -> {
                    waiting.removeFirst()
                    samples.release()
                }
            }
        }
        // This is reached only when nothing is waiting, because RETRY_LATER returns before it.
        if (inputFinished) isFinished = true
    }

    override fun flush(): List<AudioSamplesHolder> {
        process()
        // Returns a snapshot and clears the list; the caller then owns the returned holders.
        return converted.toList().also { converted.clear() }
    }

    override fun reset(timestampSec: Rational?) {
        waiting.forEach { it.release() }
        waiting.clear()
        converted.forEach { it.release() }
        converted.clear()
        formatters.forEach { (_, formatter) -> formatter.clear() }
        formatters = createFormatters()
        // A null timestamp leaves the formatter finished; a non-null one reopens input.
        inputFinished = timestampSec == null
        isFinished = inputFinished
    }

    override fun release() {
        reset(null)
        formatters.forEach { (_, formatter) -> formatter.clear() }
        formatters = emptyList()
        // The native queue is destroyed only when all 8 buffers are free.
        if (queue.availableBuffers == BUFFER_COUNT) queue.destroy()
    }

    private companion object {
        const val BUFFER_COUNT = 8
        const val BUFFER_FRAMES = 16_384
        const val TEMPO = "atempo="
        const val MICROS = 1_000_000L
    }
}
