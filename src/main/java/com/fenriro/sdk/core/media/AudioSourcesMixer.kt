package com.fenriro.sdk.core.media

import android.os.ParcelUuid
import com.fenriro.sdk.core.data.AudioSamplesMixer
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.ext.max
import com.fenriro.sdk.core.ext.min
import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.LinkedList
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.roundToInt

/**
 * Takes audio samples from provided sources and mixes them into one
 * result audio stream. Input samples must have the same format:
 * [RecordingParams.audioSampleRate], [RecordingParams.audioFormatBytes],
 * [RecordingParams.channelCount].
 *
 * Sources have volume property. If there is a single source with 1.0 volume
 * AudioSourcesMixer works in "empty mode": it just moves samples from the
 * source as they are, shifted by the source start.
 *
 * In "empty mode" you have to order calls of [addSamples] yourself in the
 * correct way. In other cases it is done automatically.
 * Samples for each started source are awaited before mixing.
 */
class AudioSourcesMixer @JvmOverloads constructor(
    sources: List<Source>,
    private val bufferProvider: MediaBufferProvider = DefaultMediaBufferProvider(5),
    private val onNewData: (AudioSamplesHolder) -> Unit
) {

    data class Source @JvmOverloads constructor(
        val uuid: ParcelUuid = ParcelUuid(UUID.randomUUID()),
        val startSec: Rational = Rational(),
        /**
         * [UNSPECIFIED_DURATION] means that you have to manually call
         * addSamples with zero length buffer to specify the end.
         */
        val durationSec: Rational = UNSPECIFIED_DURATION,
        val volume: Float
    )

    private val audioSources = sources.associateBy { it.uuid }
    private val audioDataHolder = sources.associate { it.uuid to LinkedList<AudioSamplesHolder>() }
    /**
     * Pass-through applies only to exactly one source whose volume is exactly 1.0f; any other
     * volume or source count goes through mixing.
     */
    private val shouldSkipProcessing = sources.singleOrNull()?.volume == 1.0f

    var currentTimestampSec = Rational()
        private set

    // Count of bytes in one sample of audio data.
    private val sampleSize = RecordingParams.audioFormatBytes * RecordingParams.channelCount

    var isWaitingForBuffer = false
        private set

    companion object {
        internal const val TAG = "AudioPreProcessor"
        /**
         * A negative duration makes start plus duration fall before the start, so such a source
         * counts as ended until an end-of-stream holder gives its real length.
         */
        private val UNSPECIFIED_DURATION = Rational(-1, 1)
        /**
         * Volume is scaled to an integer weight, so 1.0 gives 256 and 0.5 gives 128.
         */
        private const val MAX_VOLUME = 256

        /**
         * Maximum size in bytes of one output buffer.
         */
        internal const val MAX_BUFFER_SIZE = 32_000
    }

    /**
     * Converts a byte offset to seconds; at 44100 Hz with 4-byte samples, 176400 bytes give one
     * second.
     */
    private fun audioBufferPosition2Time(posBytes: Int): Rational {
        return Rational(
            posBytes.toLong(),
            RecordingParams.audioSampleRate.toLong() * sampleSize
        )
    }

    private fun audioTime2BufferPosition(timeSec: Rational): Rational {
        return timeSec * Rational(
            RecordingParams.audioSampleRate.toLong() * sampleSize
        )
    }

    private fun flushInternal() {
        var result = processAudio()
        while (result != null) {
            onNewData(result)
            result = processAudio()
        }
    }

    private fun getAdjustedDuration(source: Source): Rational {
        // If the last queued holder is an EOS signal (0 length),
        // its timestamp is used as the real duration of the source.
        return audioDataHolder[source.uuid]
            ?.lastOrNull()
            ?.takeIf(::isEofSignal)
            ?.timestampSec
            ?: source.durationSec
    }

    /**
     * A zero-capacity buffer marks the end of a source's stream, not audio data.
     */
    private fun isEofSignal(holder: AudioSamplesHolder) = holder.buffer.capacity() == 0

    private fun processAudio(): AudioSamplesHolder? {
        // With no free output buffer nothing is produced; the flag tells the caller to flush again
        // later.
        if (bufferProvider.isAvailable.not()) {
            isWaitingForBuffer = true
            return null
        }

        isWaitingForBuffer = false
        // Mixing waits until every started source has regular data queued, so no started source is
        // left out of a chunk.
        if (audioDataHolder.values.any { it.isNotEmpty() }.not() || shouldProcessAudio().not()) {
            return null
        }

        if (shouldSkipProcessing) {
            // The single entry is the only source; its holder is handed on with the source start
            // added to its timestamp.
            return audioDataHolder.entries.first().let { entry ->
                val result = entry.value.pop()
                val sourceStart = audioSources.getValue(entry.key).startSec
                result.createCopy(timestampSec = result.timestampSec + sourceStart)
            }
        }

        // Start time will be the lowest start and
        // end time will be lowest end.
        var startTime = Rational(Long.MAX_VALUE)
        // Long.MAX_VALUE marks "not set"; if no source has regular data at its head, the check
        // below returns null.
        var endTime = Rational(Long.MAX_VALUE)

        audioDataHolder.forEach { (uuid, samples) ->
            if (samples.isNotEmpty()) {
                // Ignore not regular first elements
                if (isEofSignal(samples.first)) {
                    // A queue that starts with an end-of-stream holder adds nothing to this
                    // chunk's bounds.
                    return@forEach
                }

                val volume = audioSources.getValue(uuid)
                val volumeStart = volume.startSec
                val left = samples.first
                startTime = min(
                    left.timestampSec + volumeStart + audioBufferPosition2Time(
                        left.buffer.position()
                    ),
                    startTime
                )
                // The end of the last regular buffer of each source is taken,
                // and the minimal end time of all sources is selected.
                endTime = min(
                    samples
                        .last { !isEofSignal(it) }
                        .let { last ->
                            last.timestampSec + volumeStart + audioBufferPosition2Time(
                                last.buffer.limit()
                            )
                        },
                    endTime
                )
            }
        }

        if (startTime.num == Long.MAX_VALUE) {
            return null
        }

        // Caps one output chunk at MAX_BUFFER_SIZE bytes.
        endTime = min(startTime + audioBufferPosition2Time(MAX_BUFFER_SIZE), endTime)

        // Rounded down to whole samples; with 4-byte samples, 4003 bytes become 4000.
        val chunkSize = audioTime2BufferPosition(endTime - startTime).toInt()
        // Size of chunk multiple of one sample size
        val multipleChunkSize = chunkSize - (chunkSize % sampleSize)
        // Zero or less means the end is not past the start by at least one sample.
        if (multipleChunkSize <= 0) {
            return null
        }

        val (dataIndex, result) = bufferProvider.provide(multipleChunkSize)
        (result as Buffer).limit(multipleChunkSize)
        (result as Buffer).rewind()
        // Every source is mixed into a cleared buffer.
        AudioSamplesMixer.erase(result)

        audioDataHolder.forEach { (uuid, samples) ->
            val first = samples.firstOrNull() ?: return@forEach
            val sourceStartSec = audioSources.getValue(uuid).startSec
            val firstPositionSec = audioBufferPosition2Time(first.buffer.position())
            val firstStartSec = first.timestampSec + sourceStartSec + firstPositionSec
            if (firstStartSec <= endTime) {
                // Byte offset of this source's first unread sample from the chunk start.
                val startPosition = audioTime2BufferPosition(firstStartSec - startTime).toInt()
                // Align start by 1 sample. This guarantees that start will be exactly at sample start.
                (result as Buffer).position(
                    (startPosition - startPosition % sampleSize).coerceAtLeast(0)
                )
                // Fully drained holders are released and removed; a partly read holder keeps its
                // position, which the next call adds to its start time.
                val iterator = samples.iterator()
                while (iterator.hasNext()) {
                    val holder = iterator.next()
                    if (!isEofSignal(holder)) {
                        AudioSamplesMixer.mixSamples(
                            holder.buffer,
                            result,
                            (MAX_VOLUME * audioSources.getValue(uuid).volume).roundToInt()
                        )
                        if (holder.buffer.hasRemaining().not()) {
                            holder.release()
                            iterator.remove()
                        }
                    }
                }
            }
        }
        (result as Buffer).rewind()
        // The position advances to the end of the chunk just produced.
        currentTimestampSec = startTime + audioBufferPosition2Time(result.limit())
        return SamplesResult(
            timestampSec = startTime,
            buffer = result,
            dataIndex = dataIndex
        )
    }


    /**
     * Emits silence from fromSec to toSec in chunks of at most MAX_BUFFER_SIZE bytes; it stops
     * early and sets the waiting flag when no buffer is free.
     */
    private fun sendEmptySamples(fromSec: Rational, toSec: Rational) {
        isWaitingForBuffer = false
        val totalEmptySize = audioTime2BufferPosition(toSec - fromSec).toInt()
        var leftEmptySize = totalEmptySize
        while (leftEmptySize >= sampleSize) {
            if (bufferProvider.isAvailable.not()) {
                isWaitingForBuffer = true
                break
            }

            val chunkSize = leftEmptySize.coerceAtMost(MAX_BUFFER_SIZE)
            // Keep each chunk size a multiple of one sample size
            val multipleChunkSize = chunkSize - (chunkSize % sampleSize)
            val (dataIndex, result) = bufferProvider.provide(multipleChunkSize)
            (result as Buffer).rewind()
            AudioSamplesMixer.erase(result)
            val resultChunkPeriodSec = audioBufferPosition2Time(multipleChunkSize)
            leftEmptySize -= multipleChunkSize
            (result as Buffer).limit(multipleChunkSize)
            (result as Buffer).rewind()
            onNewData(
                SamplesResult(
                    timestampSec = currentTimestampSec,
                    buffer = result,
                    dataIndex = dataIndex
                )
            )
            currentTimestampSec += resultChunkPeriodSec
        }
        // What is left is shorter than one sample: the position steps over it, so the next source
        // counts as started.
        if (!isWaitingForBuffer) {
            currentTimestampSec = toSec
        }
    }

    /**
     * Returns true only when silence was emitted, so flush mixes again from the new position.
     */
    private fun sendEmptySamplesIfNeeded(): Boolean {
        // When the current timestamp is outside of every source range, send empty samples
        // that fill the gap up to the start of the next source.
        val isInsideOfRange = audioSources.values.any { source ->
            currentTimestampSec >= source.startSec && currentTimestampSec < source.startSec + getAdjustedDuration(source)
        }

        if (isInsideOfRange) {
            return false
        }

        // Find the possible end of the current segment or begin of the new one
        var startSegmentEnd: Rational = currentTimestampSec
        var endSegmentBegin = Rational(Long.MAX_VALUE)
        audioSources.values.forEach { source ->
            val sourceEnd = source.startSec + getAdjustedDuration(source)
            // Sources that already ended move the silence start to the latest end.
            if (sourceEnd <= currentTimestampSec) {
                startSegmentEnd = max(startSegmentEnd, sourceEnd)
            }

            if (source.startSec > currentTimestampSec) {
                endSegmentBegin = min(endSegmentBegin, source.startSec)
            }
        }

        // Silence is sent only when a later source exists to fill the gap up to.
        return if (endSegmentBegin.num != Long.MAX_VALUE && startSegmentEnd < endSegmentBegin) {
            sendEmptySamples(startSegmentEnd, endSegmentBegin)
            true
        } else false
    }

    /**
     * A source counts as started when it has begun and either has no set duration or is still
     * within its range with more than a lone end-of-stream holder queued.
     */
    private fun shouldProcessAudio(): Boolean {
        val hasStartedSources = audioDataHolder.entries.filter { (uuid, samples) ->
            val source = audioSources.getValue(uuid)
            val startTime = source.startSec
            startTime <= currentTimestampSec // Source is started
                && (source.durationSec == UNSPECIFIED_DURATION // Duration is unknown
                        || ((startTime + getAdjustedDuration(source)) > currentTimestampSec
                    && samples.singleOrNull()?.let(::isEofSignal) != true))
        }
        if (hasStartedSources.isEmpty()) return false
        return hasStartedSources.all { entry -> entry.value.any { !isEofSignal(it) } }
    }

    /**
     * getValue throws for a uuid that was not among the constructor's sources; every add triggers
     * a flush.
     */
    fun addSamples(uuid: ParcelUuid, data: AudioSamplesHolder) {
        audioDataHolder.getValue(uuid).add(data)
        flush()
    }

    fun addSamples(uuid: ParcelUuid, buffer: ByteBuffer, timestampSec: Rational) {
        addSamples(uuid, SimpleAudioSamplesHolder(timestampSec, buffer))
    }

    /**
     * Mixes all available samples and fills gaps between sources with empty samples.
     */
    fun flush() {
        flushInternal()
        if (sendEmptySamplesIfNeeded()) {
            flushInternal()
        }
    }

    /**
     * Releases every queued holder and empties all queues.
     */
    fun releaseSamples() {
        audioDataHolder.values.forEach {
            val iterator = it.iterator()
            while (iterator.hasNext()) {
                iterator.next().release()
            }
            it.clear()
        }
    }

    /**
     * Moves the position only; queued samples stay.
     */
    fun resetPositionTo(positionSec: Rational) {
        currentTimestampSec = positionSec
    }

    /**
     * Copies share one reference count; the buffer goes back to the provider when the last
     * reference is released.
     */
    private inner class SamplesResult(
        override val timestampSec: Rational,
        override val buffer: ByteBuffer,
        private val dataIndex: Int,
        private val refCount: AtomicInteger = AtomicInteger(1)
    ) : AudioSamplesHolder {
        override fun createCopy(timestampSec: Rational, buffer: ByteBuffer): SamplesResult {
            return SamplesResult(
                timestampSec = timestampSec,
                buffer = buffer,
                dataIndex = dataIndex,
                refCount = refCount
            )
        }

        override fun createNewReference(): AudioSamplesHolder {
            refCount.incrementAndGet()
            return super.createNewReference()
        }

        override fun release() {
            if (refCount.decrementAndGet() == 0) {
                bufferProvider.release(dataIndex)
            }
        }
    }
}
