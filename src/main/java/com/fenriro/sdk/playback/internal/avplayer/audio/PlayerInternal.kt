/*
 * Mixes several audio sources into one output on a dedicated player thread that consumes an event
 * queue, while decoding runs on a fixed pool of two worker threads. Public methods drop stale
 * events and enqueue new ones, and run() handles each event in order. Decoded frames come back on
 * worker threads through processNewFrame, which trims them to each source's range. They may pass
 * through a per-source formatter, then return to the queue as frame events for the mixer, whose
 * output goes to callback.onNewFrame. Prepare and speed-effect changes stop all tasks, discard
 * pending frames, rebuild parameters, mixer and formatters, then seek back to the last played
 * position.
 */
package com.fenriro.sdk.playback.internal.avplayer.audio

import android.content.Context
import android.os.ParcelUuid
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.ext.intValue
import com.fenriro.sdk.core.media.AudioSourcesMixer
import com.fenriro.sdk.core.media.DefaultMediaBufferProvider
import com.fenriro.sdk.core.media.SimpleAudioSamplesHolder
import com.fenriro.sdk.playback.internal.utils.PrioritizedThreadFactory
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.ext.TimeUtils
import com.fenriro.sdk.ve.ext.getNormalPosition
import com.fenriro.sdk.ve.ext.getSpeedPosition
import com.fenriro.sdk.ve.media.AudioDecodeWorkDecodersProvider
import com.fenriro.sdk.ve.media.AudioDecoder
import com.fenriro.sdk.ve.media.BufferQueue
import com.fenriro.sdk.ve.media.TrackAudioFormatter
import com.fenriro.sdk.ve.media.getFormatters
import com.fenriro.sdk.ve.processing.AudioDecodeWorker
import com.fenriro.sdk.ve.processing.AudioFrameParams
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.reflect.KClass

/**
 * The thread must be started for queued events to be handled. Public methods only edit the queue
 * (seekTo also calls the callback), while every handler runs on this thread.
 */
internal class PlayerInternal(private val context: Context, private val callback: PlayerCallback) :
    Thread("AVPlayerMusicThread") {

    companion object {
        /**
         * The task id is appended, so each pool thread is renamed after the task it is running.
         */
        private const val WORKER_THREAD_NAME = "PlayerInternalWorker_thread_"
        /**
         * This is both the pool size and the upper bound on how many tasks createWorkTasks builds.
         */
        private const val THREADS_COUNT = 2
    }

    /**
     * Rebuilt by every recalculateAudioParams, and null until the first Prepare or SetSpeedEffects
     * event is handled.
     */
    private var mixer: AudioSourcesMixer? = null
    /**
     * The capacity is effectively unbounded, so put from worker threads does not block on a full
     * queue.
     */
    private val queue = LinkedBlockingQueue<PlayerEvent>(Int.MAX_VALUE)
    private val mixerBufferProvider = DefaultMediaBufferProvider(15)
    private val outputFormat = AudioDecoder.Format.DEFAULT
    private val sampleSize = TimeUtils.getBytesPerSample(outputFormat.format)
    /**
     * Bytes per second of output. For a 44100 Hz stereo format at 2 bytes per sample it would be
     * 44100 * 2 * 2 = 176400, so a byte count divided by num gives seconds.
     */
    private val timeToPosMultiplier = Rational(outputFormat.sampleRate.toLong() * outputFormat.channelCount * sampleSize)
    /**
     * Holds the prepared sources plus END_SOURCE, which gets parameters and a mixer source but no
     * decode worker.
     */
    private var audios: List<AVPlayerMusic.AudioSource> = listOf()
    /**
     * Concurrent because processNewFrame reads and rewrites entries on worker threads while the
     * player thread replaces them.
     */
    private val audioParams = ConcurrentHashMap<ParcelUuid, SingleAudioParams>()
    private val workerIdGenerator = AtomicInteger(0)
    /**
     * Kept sorted by startOnTimelineMs, and createWorkTasks relies on this order when dealing
     * workers to tasks.
     */
    private var allWorkers: List<AudioDecodeWorker> = listOf()
    private val workerThreads = Executors.newFixedThreadPool(
        THREADS_COUNT,
        PrioritizedThreadFactory(Thread.MAX_PRIORITY)
    )
    private var currentWorkTasks: List<SingleWorkerTask> = listOf()
    /**
     * Holds one future per task in currentWorkTasks, and finishCurrentWork waits on each.
     */
    private var currentWorkFutures: List<Future<*>> = listOf()
    /**
     * Stored in normal (non-speed) time. getLastPlayedPositionSec ignores it when num is -1.
     */
    private var lastSeekPosition = Rational()
    private var speedEffects: Iterable<SpeedTimedEffect> = listOf()
    private var audioFormatters: Map<ParcelUuid, TrackAudioFormatter> = mapOf()

    /**
     * Drains the whole queue, then puts back every event whose class is not listed, in its
     * original order. Dropped frames have their buffers released. Dropped SeekTo events have their
     * latch counted down, so their callers do not wait forever.
     */
    private fun clearPreviousEvents(vararg obsoleteEvents: KClass<out PlayerEvent> = arrayOf(PlayerEvent.OnFrameReceived::class)) {
        val clearedEvents = mutableListOf<PlayerEvent>()
        queue.drainTo(clearedEvents)

        clearedEvents.forEach { event ->
            val isEventObsolete = obsoleteEvents.contains(event::class)
            when {
                isEventObsolete && event is PlayerEvent.OnFrameReceived -> event.frame.data.release()
                isEventObsolete && event is PlayerEvent.SeekTo -> event.latch.countDown()
                isEventObsolete.not() -> queue.put(event)
            }
        }
    }

    /**
     * Frames decoded by the worker reach processNewFrame on whichever pool thread runs its task.
     */
    private fun createDecoder(audioSource: AVPlayerMusic.AudioSource): AudioDecodeWorker {
        return AudioDecodeWorker(
            context = context,
            uuid = audioSource.uuid,
            sourceUri = audioSource.playUri,
            outputFormat = outputFormat,
            decodersProvider = AudioDecodeWorkDecodersProvider.DEFAULT,
            onFrameAvailable = ::processNewFrame,
        )
    }

    /**
     * Deals workers to tasks round-robin. With 5 workers and 2 threads, minWorkersPerTask is 2 and
     * remainedWorkers is 1. Task 0 gets workers 0, 2 and 4, and task 1 gets workers 1 and 3.
     * Because allWorkers is sorted by timeline start, neighbouring sources land in different
     * tasks.
     */
    private fun createWorkTasks() {
        val threadsCount = THREADS_COUNT.coerceAtMost(allWorkers.size) // We don't need to create more threads than we have workers

        currentWorkTasks = if (threadsCount > 0) {
            // Divide workers into groups of nearly the same size to distribute them across all threads
            val minWorkersPerTask = allWorkers.size / threadsCount
            val remainedWorkers = allWorkers.size % threadsCount

            List(threadsCount) { taskIndex ->
                val additionalWorkers = (remainedWorkers >= taskIndex + 1).intValue()
                val workersCount = minWorkersPerTask + additionalWorkers
                val workGroup = List(workersCount) { workerIndex ->
                    val worker = allWorkers[threadsCount * workerIndex + taskIndex]
                    val formatter = audioFormatters[worker.uuid]
                    worker to formatter
                }
                // Ids keep increasing over the player's lifetime and only appear in the worker
                // thread name.
                SingleWorkerTask(workerIdGenerator.incrementAndGet(), workGroup)
            }
        } else {
            listOf()
        }
    }

    /**
     * cancel wakes any task waiting for buffers, and get blocks until every run has returned.
     * reset then clears the flag so handleSeekTo can resubmit the same task objects. Resetting
     * before get could let a running loop continue.
     */
    private fun finishCurrentWork() {
        currentWorkTasks.forEach { task -> task.cancel() }
        currentWorkFutures.forEach { future -> future.get() }
        currentWorkTasks.forEach { task -> task.reset() }
    }

    /**
     * Blocks the player thread until the callback counts the latch down.
     */
    private fun flushPreviousSamples() {
        val latch = CountDownLatch(1)
        callback.onPreviousFramesCleared(latch)
        latch.await()
    }

    /**
     * Moves everything the formatter has ready into the queue as frame events. It is called both
     * from processNewFrame and from the task loop.
     */
    private fun flushSamples(formatter: TrackAudioFormatter, uuid: ParcelUuid) {
        if (formatter.queue.availableBuffers > 0) {
            val samples = formatter.flush()
            samples.forEach { sample ->
                queue.put(PlayerEvent.OnFrameReceived(AudioFrameParams(uuid, sample)))
            }
        }
    }

    /**
     * Prefers the callback's last played timestamp, which is a speed-timeline position converted
     * to normal time. Otherwise it uses lastSeekPosition, and otherwise zero. A num of -1 means
     * unset for both.
     */
    private fun getLastPlayedPositionSec(): Rational {
        val lastPlayedTimeMs = callback.provideLastPlayedTimestamp()?.takeIf { it.num != -1L }
        return lastPlayedTimeMs?.let { speedEffects.getNormalPosition(it) }
            ?: lastSeekPosition.takeIf { it.num != -1L }
            ?: Rational()
    }

    private fun handleNewFrame(newFrame: AudioFrameParams) {
        mixer?.addSamples(newFrame.uuid, newFrame.data)
    }

    /**
     * The position is captured before anything is torn down. Work is finished before events are
     * cleared so no task can enqueue new frames afterwards. Old samples and formatters are
     * released before the parameters, mixer and formatters are rebuilt.
     */
    private fun handlePrepare(audios: List<AVPlayerMusic.AudioSource>) {
        this.audios = audios + AVPlayerMusic.AudioSource.END_SOURCE

        val lastPlayedTime = getLastPlayedPositionSec()
        finishCurrentWork()
        clearPreviousEvents(PlayerEvent.OnFrameReceived::class, PlayerEvent.Flush::class)
        mixer?.releaseSamples()
        flushPreviousSamples()
        audioFormatters.forEach { (_, formatter) -> formatter.release() }
        recalculateAudioParams()

        val newAudiosUrisMap = this.audios.associateBy { it.uuid }
        // A worker whose uuid is no longer prepared looks up a null uri, so it also lands in
        // audiosWithChangedUri and is stopped and released.
        val (audiosWithChangedUri, unchangedAudios) = allWorkers.partition { worker ->
            worker.sourceUri != newAudiosUrisMap[worker.uuid]?.playUri
        }
        audiosWithChangedUri.forEach { worker ->
            worker.requestStop()
            worker.release()
        }

        // Uses the parameter, not this.audios, so END_SOURCE never gets a worker. Workers with an
        // unchanged uri are reused instead of recreated.
        val newWorkers = audios.sortedBy { it.startOnTimelineMs }.map { audioSource ->
            unchangedAudios.firstOrNull { it.uuid == audioSource.uuid } ?: createDecoder(audioSource)
        }

        allWorkers = newWorkers
        createWorkTasks()
        // Restarts decoding, because finishCurrentWork left all tasks stopped.
        handleSeekTo(lastPlayedTime)
    }

    /**
     * Takes a normal-time position and maps it onto the speed timeline for the mixer and the range
     * checks. Example: a source that is not speed affected, with timelineStartSec 10,
     * sourceStartSec 3 and a speed position of 12, seeks its source to 12 - 10 + 3 = 5.
     */
    private fun handleSeekTo(newLastSeekPosition: Rational) {
        lastSeekPosition = newLastSeekPosition
        val newSeekPositionSpeed = speedEffects.getSpeedPosition(newLastSeekPosition)
        mixer?.resetPositionTo(newSeekPositionSpeed)
        allWorkers.forEach { worker ->
            val params = audioParams.getValue(worker.uuid)

            val desiredEniteTrackPos = newSeekPositionSpeed
            var sourceSeekPos: Rational? = when {
                desiredEniteTrackPos < params.timelineStartSec -> {
                    params.sourceStartSec
                }

                desiredEniteTrackPos > params.timelineEndSec -> {
                    null
                }

                else -> {
                    // For speed-affected sources the offset into the clip is measured in normal
                    // time from timelineNormalStartSec, not in speed time.
                    val audioTrackPos = when (params.isSpeedAffected) {
                        true -> newLastSeekPosition - params.timelineNormalStartSec
                        false -> desiredEniteTrackPos - params.timelineStartSec
                    }
                    audioTrackPos + params.sourceStartSec
                }
            }
            if (sourceSeekPos != null) {
                // Later frames get timestamps measured from this seek point in processNewFrame,
                // while playStartSec still trims data before the original source start.
                this.audioParams[worker.uuid] = params.copy(sourceStartSec = sourceSeekPos)
                worker.seekTo(sourceSeekPos)
            } else {
                // The source ends before the seek position, so it is not decoded.
                worker.markAsFinished()
            }
            val formatter = audioFormatters[worker.uuid]
            if (formatter != null) {
                // The formatter gets the offset inside the clip in speed time, or null when the
                // position is outside the clip. For the example above that offset is 12 - 10 = 2.
                val startInSpeed = if (newSeekPositionSpeed >= params.timelineStartSec && newSeekPositionSpeed <= params.timelineEndSec) {
                    newSeekPositionSpeed - params.timelineStartSec
                } else {
                    null
                }
                formatter.reset(startInSpeed)
            }
        }

        // Resubmits the tasks created by createWorkTasks, which are either new or reset by
        // finishCurrentWork.
        currentWorkFutures = currentWorkTasks.map { task ->
            workerThreads.submit(task)
        }

        mixer?.flush()
    }

    /**
     * Performs the same teardown as handlePrepare but keeps the existing workers. toList takes a
     * snapshot, so later changes to the caller's iterable have no effect.
     */
    private fun handleSpeedEffects(speedEffects: Iterable<SpeedTimedEffect>) {
        val lastPlayedPositionSec = getLastPlayedPositionSec()
        finishCurrentWork()
        mixer?.releaseSamples()
        flushPreviousSamples()
        clearPreviousEvents(PlayerEvent.OnFrameReceived::class, PlayerEvent.Flush::class)
        audioFormatters.forEach { (_, formatter) -> formatter.release() }
        this.speedEffects = speedEffects.toList()
        recalculateAudioParams()
        createWorkTasks()
        handleSeekTo(lastPlayedPositionSec)
    }

    /**
     * Runs on worker threads. A frame starting before playStartSec is trimmed at the front, a
     * frame reaching sourceEndSec is trimmed at the end and finishes the source, and any other
     * frame passes through. In every case timestamps are rebased to sourceStartSec.
     */
    fun processNewFrame(newFrame: AudioFrameParams) {
        val sourceUuid = newFrame.uuid
        val newFrameTimestamp = newFrame.data.timestampSec
        val params = audioParams.getValue(sourceUuid)

        val sourceStart = params.sourceStartSec
        val playStart = params.playStartSec
        val sourceEnd = params.sourceEndSec
        val samples = newFrame.data.buffer

        // Uses limit as the byte count, so the duration covers the whole buffer from index 0.
        val samplesDurationSec = Rational(newFrame.data.buffer.limit().toLong(), timeToPosMultiplier.num)
        val formatter = audioFormatters[sourceUuid]

        return when {
            newFrameTimestamp < playStart -> {
                val cutOffDuration = playStart - newFrameTimestamp
                // Rounds down to whole frames of all channels. With 4 bytes per frame, 1781 bytes
                // becomes 1780.
                val bytesToCutOff = (cutOffDuration * timeToPosMultiplier).toInt().let {
                    val sampleBytesCount = sampleSize * outputFormat.channelCount
                    it - it % sampleBytesCount
                }

                // The entire frame lies before the start, so its buffer is released and nothing is
                // emitted.
                if (bytesToCutOff >= samples.limit()) {
                    newFrame.data.release()
                    return
                }

                // After we cut off some part of the source new start point will be larger then initial
                // and we need to subtract difference from newTimestampNorm timestamp that we write to mixer buffer
                val startPosCorrection = playStart - cutOffDuration

                val newStartPos = startPosCorrection + Rational(bytesToCutOff.toLong(), timeToPosMultiplier.num)
                // A trimmed start still earlier than sourceStartSec is placed at zero, and
                // playStartSec is lowered to that point so following frames skip this branch.
                val newTimestampNorm = if (sourceStart > newStartPos) {
                    audioParams[sourceUuid] = params.copy(playStartSec = newStartPos)
                    Rational()
                } else {
                    newStartPos - sourceStart
                }
                samples.position(bytesToCutOff)
                // slice makes the copy begin at the first kept byte.
                val newFrame = newFrame.data.createCopy(newTimestampNorm, samples.slice())
                formatter?.let { f ->
                    f.addSamples(newFrame)
                    flushSamples(f, sourceUuid)
                } ?: queue.put(PlayerEvent.OnFrameReceived(AudioFrameParams(sourceUuid, newFrame)))
            }

            // Example: a frame at 9.9 s lasting 0.2 s with sourceEndSec 10 has 0.1 s cut from its
            // tail. The worker is marked finished before the copy is made.
            newFrameTimestamp + samplesDurationSec >= sourceEnd -> {
                val cutOffDuration = newFrameTimestamp + samplesDurationSec - sourceEnd
                val bytesToCutOff = (cutOffDuration * timeToPosMultiplier).toInt().let {
                    val sampleBytesCount = sampleSize * outputFormat.channelCount
                    it - it % sampleBytesCount
                }

                allWorkers.first { it.uuid == sourceUuid }.markAsFinished()

                if (bytesToCutOff >= samples.limit()) {
                    newFrame.data.release()
                    return
                }

                samples.limit(samples.limit() - bytesToCutOff)
                val newFrame = newFrame.data.createCopy(newFrameTimestamp - sourceStart, samples)
                formatter?.let {f ->
                    f.addSamples(newFrame)
                    flushSamples(f, sourceUuid)
                } ?: queue.put(PlayerEvent.OnFrameReceived(AudioFrameParams(sourceUuid, newFrame)))
                // Measured after the new limit, so the end marker sits right after the last kept
                // sample.
                val frameDurationSec = Rational(samples.limit().toLong(), timeToPosMultiplier.num)
                val endSilenceTimestamp = newFrame.timestampSec + frameDurationSec
                // An empty buffer stamped at the source's end time is sent after the last data,
                // through the formatter when there is one.
                val silenceFrame = SimpleAudioSamplesHolder(timestampSec = endSilenceTimestamp, buffer = ByteBuffer.allocate(0))
                when (formatter) {
                    null -> queue.put(PlayerEvent.OnFrameReceived(AudioFrameParams(sourceUuid, silenceFrame)))
                    else -> {
                        formatter.addSamples(silenceFrame)
                        flushSamples(formatter, sourceUuid)
                    }
                }
            }

            else -> {
                // This frame lies entirely inside the source range and is only rebased.
                val newFrame = newFrame.data.createCopy(newFrameTimestamp - sourceStart, samples)
                when (formatter) {
                    null -> queue.put(PlayerEvent.OnFrameReceived(AudioFrameParams(sourceUuid, newFrame)))
                    else -> {
                        formatter.addSamples(newFrame)
                        flushSamples(formatter, sourceUuid)
                    }
                }
            }

        }
    }

    /**
     * Speed-affected sources map both start and end through the speed effects. Normal-speed
     * sources map only the start and keep their duration, and use that mapped start as
     * timelineNormalStartSec. All millisecond values become seconds as x/1000 rationals.
     */
    private fun recalculateAudioParams() {
        audioParams.clear()
        val (speedAffectedSources, normalSpeedSources) = audios.partition { it.isSpeedAffected }
        val speedAffectedParams = speedAffectedSources.sortedBy { it.startOnTimelineMs }.map { musicSource ->
            val timelineStartMs = speedEffects.getSpeedPosition(musicSource.startOnTimelineMs)
            val timelineDurationMs = speedEffects.getSpeedPosition(
                musicSource.startOnTimelineMs + musicSource.effectDurationMs
            ) - speedEffects.getSpeedPosition(musicSource.startOnTimelineMs)
            musicSource.uuid to SingleAudioParams(
                playStartSec = Rational(musicSource.startOnSourceMs, 1000L),
                sourceStartSec = Rational(musicSource.startOnSourceMs, 1000L),
                sourceEndSec = Rational(musicSource.startOnSourceMs + musicSource.effectDurationMs, 1000L),
                timelineNormalStartSec = Rational(musicSource.startOnTimelineMs, 1000L),
                timelineStartSec = Rational(timelineStartMs, 1000L),
                timelineEndSec = Rational(timelineStartMs + timelineDurationMs, 1000L),
                volume = musicSource.volume,
                isSpeedAffected = true
            )
        }
        val normalSpeedParams = normalSpeedSources
            .map { musicSource ->
                val timelineStartMs = speedEffects.getSpeedPosition(musicSource.startOnTimelineMs)
                musicSource.uuid to SingleAudioParams(
                    playStartSec = Rational(musicSource.startOnSourceMs, 1000L),
                    sourceStartSec = Rational(musicSource.startOnSourceMs, 1000L),
                    sourceEndSec = Rational(musicSource.startOnSourceMs + musicSource.effectDurationMs, 1000L),
                    timelineNormalStartSec = Rational(timelineStartMs, 1000L),
                    timelineStartSec = Rational(timelineStartMs, 1000L),
                    timelineEndSec = Rational(timelineStartMs + musicSource.effectDurationMs, 1000L),
                    volume = musicSource.volume,
                    isSpeedAffected = false
                )
            }
        audioParams.putAll(normalSpeedParams + speedAffectedParams)

        // A new mixer is built with one source per entry, END_SOURCE included, and writes through
        // mixerBufferProvider into callback.onNewFrame.
        mixer = AudioSourcesMixer(
            sources = audioParams.map { (audioId, params) ->
                AudioSourcesMixer.Source(
                    uuid = audioId,
                    startSec = params.timelineStartSec,
                    durationSec = params.timelineEndSec - params.timelineStartSec,
                    volume = params.volume
                )
            },
            bufferProvider = mixerBufferProvider,
            onNewData = callback::onNewFrame
        )

        // Only speed-affected sources get formatters built with the speed effects.
        audioFormatters = speedAffectedSources.getFormatters(speedEffects) + normalSpeedSources.getFormatters()
    }

    /**
     * requestStop comes first so the decode loops can end before finishCurrentWork waits on them.
     * The pool is shut down without awaiting, and workers are released last.
     */
    private fun releaseInternal() {
        allWorkers.forEach { worker ->
            worker.requestStop()
        }
        finishCurrentWork()
        workerThreads.shutdown()
        mixer?.releaseSamples()
        callback.onReleased()
        audioFormatters.forEach { (_, formatter) -> formatter.release() }
        allWorkers.forEach { worker ->
            worker.release()
        }
    }

    /**
     * The mixer is only flushed if it is waiting for a buffer when the event is handled.
     */
    fun flush() {
        queue.put(PlayerEvent.Flush)
    }

    /**
     * Pending frames, prepares and flushes are dropped because the new prepare rebuilds
     * everything. Queued SeekTo and SetSpeedEffects events stay.
     */
    fun prepare(audios: List<AVPlayerMusic.AudioSource>) {
        clearPreviousEvents(PlayerEvent.OnFrameReceived::class, PlayerEvent.Prepare::class, PlayerEvent.Flush::class)
        queue.put(PlayerEvent.Prepare(audios))
    }

    /**
     * Drops everything except SetSpeedEffects and earlier Release events. Dropped seeks have their
     * latches released.
     */
    fun release() {
        clearPreviousEvents(
            PlayerEvent.OnFrameReceived::class,
            PlayerEvent.Prepare::class,
            PlayerEvent.SeekTo::class,
            PlayerEvent.Flush::class
        )
        queue.put(PlayerEvent.Release)
    }

    /**
     * The loop ends only after a Release event, so events queued behind it are never handled.
     */
    override fun run() {
        while (true) {
            when (val event = queue.take()) {
                is PlayerEvent.OnFrameReceived -> handleNewFrame(event.frame)
                PlayerEvent.Flush -> {
                    mixer?.apply {
                        if (isWaitingForBuffer) {
                            flush()
                        }
                    }
                }

                is PlayerEvent.SeekTo -> {
                    // The caller's latch is released once old work and samples are gone, before
                    // the next position is requested. A null or negative position leaves every
                    // task stopped until a later prepare, seek or speed change.
                    finishCurrentWork()
                    clearPreviousEvents()
                    flushPreviousSamples()
                    mixer?.releaseSamples()
                    event.latch.countDown()
                    val nextTimestampSec = callback.provideNextTimestamp()
                    if (nextTimestampSec != null && nextTimestampSec.num >= 0L) {
                        handleSeekTo(nextTimestampSec)
                    }
                }

                is PlayerEvent.Prepare -> handlePrepare(event.audios)
                is PlayerEvent.SetSpeedEffects -> handleSpeedEffects(event.effects)
                PlayerEvent.Release -> {
                    releaseInternal()
                    break
                }
            }
        }
    }

    /**
     * Older pending seeks are dropped, their latches counted down, so only the latest seek is
     * handled.
     */
    fun seekTo(latch: CountDownLatch) {
        clearPreviousEvents(
            PlayerEvent.OnFrameReceived::class,
            PlayerEvent.SeekTo::class,
            PlayerEvent.Flush::class
        )
        callback.cancelNextTimestampRetrieving()
        queue.put(PlayerEvent.SeekTo(latch))
    }

    /**
     * Only pending frames are dropped. Queued prepares, seeks and flushes stay.
     */
    fun setSpeedEffects(value: Iterable<SpeedTimedEffect>) {
        clearPreviousEvents()
        queue.put(PlayerEvent.SetSpeedEffects(value))
    }

    /**
     * Polls its chunk round-robin. Each pass flushes the formatter and decodes one worker, and the
     * task sleeps while no queue in the chunk has free buffers.
     */
    private inner class SingleWorkerTask(
        val id: Int,
        private val chunk: List<Pair<AudioDecodeWorker, TrackAudioFormatter?>>
    ) : Runnable {

        /**
         * Written by the player thread in cancel and read by the pool thread in run.
         */
        @Volatile
        private var isCanceled = false
        /**
         * Despite the name, this counts how many of the chunk's worker and formatter queues
         * currently have available buffers.
         */
        private val isAnyBufferAvailable = AtomicInteger(0)
        private val lock = ReentrantLock()
        private val acquiredBuffersCondition: Condition = lock.newCondition()

        fun cancel() {
            isCanceled = true
            lock.withLock {
                acquiredBuffersCondition.signalAll()
            }
        }

        fun reset() {
            isCanceled = false
        }

        override fun run() {
            Thread.currentThread().name = WORKER_THREAD_NAME + id

            if (chunk.isEmpty()) {
                return
            }

            // Set before callbacks are attached. Each callback tracks transitions from its own
            // starting count, so the total stays consistent.
            isAnyBufferAvailable.set(
                chunk.fold(0) { sum, (worker, formatter) ->
                    sum + (worker.availableBuffers > 0).intValue() +
                        ((formatter?.queue?.availableBuffers ?: 0) > 0).intValue()
                }
            )

            val callbacks = mutableListOf<Pair<BufferQueue, QueueCallback>>()
            chunk.forEach { (worker, formatter) ->
                worker.setBufferQueueStatusCallback(QueueCallback(worker.availableBuffers))
                formatter?.queue?.let { queue ->
                    val queueCallback = QueueCallback(queue.availableBuffers)
                    queue.addCallback(queueCallback)
                    callbacks.add(queue to queueCallback)
                }
            }

            var currentWorkerIndex = 0
            while (!isCanceled) {
                // Wait until one of the buffers becomes available again
                if (!isCanceled && isAnyBufferAvailable.get() == 0) {
                    lock.withLock {
                        while (!isCanceled && isAnyBufferAvailable.get() == 0) {
                            acquiredBuffersCondition.await()
                        }
                    }
                }

                if (isCanceled) {
                    break
                }

                val (worker, formatter) = chunk[currentWorkerIndex]
                // Finished formatters are skipped. Decoding happens only when the worker has free
                // buffers.
                formatter?.takeIf { it.isFinished.not() }?.let { flushSamples(it, worker.uuid) }
                if (worker.availableBuffers > 0) {
                    worker.decode()
                }
                currentWorkerIndex++
                currentWorkerIndex %= chunk.size
            }
            // Callbacks are detached so a stopped task's counter no longer changes.
            chunk.forEach { (worker, _) ->
                worker.setBufferQueueStatusCallback(null)
            }
            callbacks.forEach { (queue, queueCallback) -> queue.removeCallback(queueCallback) }
        }

        /**
         * Turns count updates into transitions. Going from 0 to 3 adds 1, 3 to 2 does nothing, and
         * 2 to 0 subtracts 1. Waiters are woken only while the total stays positive.
         */
        private inner class QueueCallback(initialBuffersCount: Int) : BufferQueue.Callback {
            @Volatile
            private var prevValue = initialBuffersCount

            override fun onBufferQueueStatusUpdated(newValue: Int) {
                if (prevValue == 0 && newValue != 0 || prevValue != 0 && newValue == 0) {
                    val diff = if (newValue == 0) -1 else 1
                    if (isAnyBufferAvailable.addAndGet(diff) > 0) {
                        lock.withLock {
                            acquiredBuffersCondition.signalAll()
                        }
                    }
                }
                prevValue = newValue
            }
        }
    }
}
