/*
 * Runs one export at a time. Under a lock it turns the timeline's video and picture ranges and
 * speed effects into per-millisecond speed and timestamp tables. It then sets up an offscreen GL
 * context with an effects drawer, gathers audio sources, and feeds each range through a video or
 * picture export work into a shared encoding bundle. execute holds the lock from start to end, so
 * waitForFinish just blocks on it. stop, called from another thread, raises a volatile flag that
 * is checked between set-up stages and before each range, and stops the running work. The flag is
 * cleared in the finally block, where every GL and encoder resource is released.
 */
package com.fenriro.sdk.export.internal

import android.content.Context
import android.media.MediaCodecList
import android.media.MediaFormat
import android.net.Uri
import android.opengl.GLES20
import android.os.ParcelUuid
import android.os.SystemClock
import android.util.Log
import android.util.Size
import android.util.SparseArray
import android.util.SparseLongArray

import com.fenriro.sdk.core.MediaEncodingCompletedListener
import com.fenriro.sdk.core.SupportedMediaResourceType
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.encoding.AudioEncodeData
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.core.gl.EglCore
import com.fenriro.sdk.core.gl.OffscreenSurface
import com.fenriro.sdk.core.media.MediaFormatParams
import com.fenriro.sdk.core.media.RecordingParams
import com.fenriro.sdk.core.params.ConsistencyMode
import com.fenriro.sdk.export.data.ExportParams
import com.fenriro.sdk.export.data.ExportProgressListener
import com.fenriro.sdk.export.internal.exceptions.ExportProcessException
import com.fenriro.sdk.export.internal.exceptions.ExportStoppedException
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.ext.TimeUtils
import com.fenriro.sdk.ve.ext.getSpeedPosition
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import com.fenriro.sdk.ve.processing.MediaPositionExtractor
import com.fenriro.sdk.ve.render.GLEffectsDrawer
import com.fenriro.sdk.ve.render.IMaskRenderer
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.ve.slideshow.FileTextureLoader
import com.fenriro.sdk.ve.slideshow.ScalerBalanced

import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

internal class ExportTask {

    /**
     * Work for the range being exported now. It is written by the export thread in processExport
     * and read by stop from another thread, hence volatile. It is null before the first range and
     * after stop.
     */
    @Volatile
    private var exportWork: BaseExportWork? = null

    /**
     * Set by stop and read by the export thread between steps. It is reset to false when execute
     * ends, so a stop made while no export runs makes the next execute end at its first check.
     */
    @Volatile
    private var stopIsRequested: Boolean = false

    /**
     * Held by execute for the whole export, so overlapping calls run one after another and
     * waitForFinish can block until the current one ends.
     */
    private val lock = ReentrantLock()

    /**
     * Gives each range index one speed slot and one timestamp slot per millisecond of playback
     * duration, with speed defaulting to MIN_SPEED and timestamps to zero; e.g. a 2500 ms range
     * gets arrays of length 2500. Fractional milliseconds are dropped by toInt. Returns the summed
     * length.
     */
    private fun allocateSpeedTimeArrays(
        list: List<VideoRecordRange>,
        data: SparseArray<FloatArray>,
        dataTimes: SparseArray<LongArray>
    ): Int {
        var durationSum = 0
        list.forEachIndexed { index, video ->
            val duration = video.providePlaybackDurationMs().toInt()
            durationSum += duration
            data.put(index, FloatArray(duration).apply { fill(MIN_SPEED) })
            dataTimes.put(index, LongArray(duration))
        }
        return durationSum
    }

    /**
     * Turns a pending stop into ExportStoppedException, which unwinds execute through its finally
     * block.
     */
    private fun checkIfStopRequested() {
        if (stopIsRequested) {
            throw ExportStoppedException()
        }
    }

    private fun getAudioSources(
        params: ExportParams,
        durationHelper: DurationHelper
    ): List<ExportAudioSource> {
        // Maps each music effect onto the speed-corrected timeline and trims its length so it ends
        // no later than the speed-corrected total; e.g. a corrected total of 10000, a start mapped
        // to 8000 and a normal duration of 5000 give min(10000, 13000) - 8000 = 2000. The trimmed
        // length fills both duration fields.
        val timelineOnSpeedCorrection =
            params.effects.speedStack.getSpeedPosition(durationHelper.totalDuration.toLong())
        return params.musicEffects.map { audio ->
            val onTimelineMs =
                params.effects.speedStack.getSpeedPosition(audio.startOnTimelineMs)
            val audioDurationMs = min(
                timelineOnSpeedCorrection,
                onTimelineMs + audio.normalSpeedEffectDurationMs
            ) - onTimelineMs
            ExportAudioSource(
                uuid = audio.uuid,
                sourceUri = audio.playUri,
                startOnSourceMs = audio.startOnSourceMs,
                effectDurationMs = audioDurationMs,
                startOnTimelineMs = onTimelineMs,
                normalSpeedEffectDurationMs = audioDurationMs,
                volume = audio.volume,
                fadeEffect = audio.fadeEffect
            )
        }
    }

    /**
     * Builds up to two audio sources per range: one from the range's own file, and one from its
     * additional audio Uri when that is not Uri.EMPTY. Each is placed on the export timeline after
     * the earlier ranges. videoDurationList holds each range's speed-adjusted window length, so
     * effectDurationMs is that window in milliseconds. Any exception while reading a source makes
     * runCatching yield null, and that source is left out without failing the export.
     */
    private fun getVideoAudioSources(
        context: Context,
        params: ExportParams,
        videos: List<VideoRecordRange>,
        videoDurationList: SparseLongArray
    ): List<ExportAudioSource> {
        val audioSourcesList = mutableListOf<ExportAudioSource>()
        var playbackTotalDuration = 0L
        var videoTotalDuration = 0L

        videos.forEachIndexed { index, it ->
            val duration = CoreTimeUtils.nano2milli(videoDurationList[index])
            val videoTrack = runCatching {
                val audioTrackPosition = MediaPositionExtractor(context, it.sourceUri, false)
                // Audio starts at the later of the range's play start and the first sample the
                // extractor finds, rounded up to a whole millisecond; e.g. playFromMs 1000 and a
                // first sample at 1200500 give ceil(1200.5) = 1201.
                val fromSource = max(
                    it.playFromMs,
                    ceil(audioTrackPosition.extractStartPositionMicroSec(Long.MIN_VALUE) / 1000.0).toLong()
                )
                // The length is the smaller of what is left of the play range after fromSource and
                // the extractor's end value.
                val completeDuration = min(
                    it.playToMs - fromSource,
                    audioTrackPosition.extractEndPositionMicroSec(Long.MAX_VALUE)
                )

                // The offset of a late audio start from the range's play start is converted by the
                // speed stack. playbackTotalDuration, the unscaled length of all earlier ranges,
                // is passed as the second argument.
                val fromSourceOnSpeedCorrection =
                    params.effects.speedStack.getSpeedPosition(
                        fromSource - it.playFromMs,
                        playbackTotalDuration
                    )
                audioTrackPosition.close()
                ExportAudioSource(
                    uuid = it.mediaId,
                    sourceUri = it.sourceUri,
                    startOnSourceMs = fromSource,
                    effectDurationMs = duration.toLong(),
                    startOnTimelineMs = videoTotalDuration + fromSourceOnSpeedCorrection,
                    normalSpeedEffectDurationMs = completeDuration,
                    volume = params.volumeVideo,
                    fadeEffect = FadeEffect.EMPTY,
                )
            }.getOrNull()
            // Same calculation for the additional audio file, which gets a fresh random uuid and
            // its own volume instead of params.volumeVideo.
            val additionalViewo = runCatching {
                if (it.additionalAudioSourceUri != Uri.EMPTY) {
                    val audioTrackPosition = MediaPositionExtractor(context, it.additionalAudioSourceUri, false)
                    val fromSource = max(
                        it.playFromMs,
                        ceil(audioTrackPosition.extractStartPositionMicroSec(Long.MIN_VALUE) / 1000.0).toLong()
                    )
                    val completeDuration = min(
                        it.playToMs - fromSource,
                        audioTrackPosition.extractEndPositionMicroSec(Long.MAX_VALUE)
                    )

                    val fromSourceOnSpeedCorrection =
                        params.effects.speedStack.getSpeedPosition(
                            fromSource - it.playFromMs,
                            playbackTotalDuration
                        )
                    audioTrackPosition.close()
                    ExportAudioSource(
                        uuid = ParcelUuid(UUID.randomUUID()),
                        sourceUri = it.additionalAudioSourceUri,
                        startOnSourceMs = fromSource,
                        effectDurationMs = duration.toLong(),
                        startOnTimelineMs = videoTotalDuration + fromSourceOnSpeedCorrection,
                        normalSpeedEffectDurationMs = completeDuration,
                        volume = it.additionalAudioSourceVolume,
                        fadeEffect = FadeEffect.EMPTY,
                    )
                } else {
                    null
                }
            }.getOrNull()

            // The totals grow only after both sources are built, so while building they cover
            // earlier ranges alone. playbackTotalDuration is in unscaled milliseconds and
            // videoTotalDuration in speed-adjusted milliseconds.
            playbackTotalDuration += it.providePlaybackDurationMs()
            audioSourcesList.addAll(listOfNotNull(videoTrack, additionalViewo))
            videoTotalDuration += duration
        }

        return audioSourcesList
    }

    /**
     * Needs a current GL context on the calling thread. The viewport uses the export size, not the
     * size of the offscreen surface.
     */
    private fun initGLDefaults(size: Size) {
        GLES20.glDisable(GLES20.GL_CULL_FACE)
        GLES20.glDisable(GLES20.GL_DEPTH_TEST)
        GLES20.glDisable(GLES20.GL_BLEND)
        GLES20.glViewport(0, 0, size.width, size.height)
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f) // remove background color
        BnBGLUtils.setupBlend()
    }

    /**
     * Only video and picture types are exported. Any other type fails the export with
     * ExportProcessException.
     */
    private fun isVideoFile(mimeType: String): Boolean =
        when (SupportedMediaResourceType.findTypeByMimeType(mimeType)) {
            SupportedMediaResourceType.VIDEO -> true
            SupportedMediaResourceType.PICTURE -> false
            else -> throw ExportProcessException("Unknown file mimetype $mimeType")
        }

    /**
     * endTime defaults to the moment of the call, so callers usually pass only the start.
     */
    private fun logExecution(
        calleeName: String,
        startTime: Long,
        endTime: Long = SystemClock.elapsedRealtimeNanos(),
    ) {
        val execution = CoreTimeUtils.formatNsToMs(endTime - startTime)
        Log.i(TAG, "$calleeName. Execution = $execution ms")
    }

    /**
     * Writes each effect's speed into the per-millisecond speed tables. An effect spans from
     * startTime in window startWindow to endTime, exclusive, in window endWindow. endWindow is
     * clamped to the last window and endTime to its window's length. Effects apply in list order,
     * so a later one overwrites an earlier one where they overlap.
     */
    private fun prepareSpeedArray(
        speedEffects: List<SpeedTimedEffect>,
        speedArray: SparseArray<FloatArray>
    ) {
        speedEffects.forEach {
            val window1Idx = it.startWindow
            val window2Idx = min(it.endWindow, speedArray.size() - 1)
            val startIncluded = it.startTime
            val endExcluded = it.endTime

            // Inside one window only indexes startTime up to endTime, exclusive, change; e.g. 200
            // to 500 sets indexes 200 to 499.
            if (window1Idx == window2Idx) {
                val array = speedArray[window1Idx]
                for (i in startIncluded until min(array.size, endExcluded)) {
                    array[i] = it.speedValue
                }
            } else {
                // Across windows the tail of the first, the head of the last and every window
                // between are filled. E.g. with windows of 1000, 2000 and 1500 ms, an effect from
                // 800 in window 0 to 300 in window 2 sets indexes 800 to 999 of window 0, 0 to 299
                // of window 2, and all of window 1.
                val array1 = speedArray[window1Idx]
                val array2 = speedArray[window2Idx]

                for (i in startIncluded until array1.size) {
                    array1[i] = it.speedValue
                }

                for (i in 0 until min(array2.size, endExcluded)) {
                    array2[i] = it.speedValue
                }

                for (windowId in window1Idx + 1 until window2Idx) {
                    val array = speedArray[windowId]
                    for (i in 0 until array.size) {
                        array[i] = it.speedValue
                    }
                }
            }
        }
    }

    /**
     * Turns speeds into timestamps. Index i of a range's timestamp table becomes the sum of the
     * TimeUtils.milli2nanoWithSpeed steps for the milliseconds before it, so index 0 stays 0. The
     * window duration adds one more step for the last millisecond, so it is the end time of the
     * table rather than the start of its last slot.
     */
    private fun prepareTimesArray(
        videos: List<VideoRecordRange>,
        data: SparseArray<FloatArray>,
        dataTimes: SparseArray<LongArray>,
        windowsDuration: SparseLongArray
    ) {
        // fill SparseArray of timestamps
        for (videoIdx in videos.indices) {
            val timestampArray = dataTimes[videoIdx]
            val speedArray = data[videoIdx]
            var timeAcc: Long = 0
            for (i in 1 until timestampArray.size) {
                timeAcc += TimeUtils.milli2nanoWithSpeed(1, speedArray[i - 1])
                timestampArray[i] = timeAcc
            }
            // append expects keys in rising order, which the index loop gives.
            windowsDuration.append(
                videoIdx,
                timeAcc + TimeUtils.milli2nanoWithSpeed(1, speedArray[speedArray.lastIndex])
            )
        }
    }

    /**
     * Exports ranges in timeline order, each starting at the summed window durations of the ones
     * before it, so their output follows on in the shared bundle. One single-thread executor is
     * shared by every video work and shut down after the loop.
     */
    private fun processExport(
        context: Context,
        videoDecoderFactory: VideoDecoderFactory,
        params: ExportParams,
        videos: List<VideoRecordRange>,
        bundle: EncodingBundle,
        effectsDrawer: GLEffectsDrawer,
        data: SparseArray<FloatArray>,
        dataTimes: SparseArray<LongArray>,
        windowsDuration: SparseLongArray,
        fastHw: Boolean,
        progressListener: ExportProgressListener
    ) {
        var accumulatedWindowsDuration = 0L
        val singleExecutor = Executors.newSingleThreadExecutor()

        val totalExportDurationMs = videos.sumOf { it.providePlaybackDurationMs() }

        for (videoIndex in videos.indices) {
            // A stop ends the loop quietly, and execute then throws on its next check.
            if (stopIsRequested) break
            val videoRecordRange = videos[videoIndex]

            // Published through the volatile field before decode starts, so stop can reach the
            // work that is running.
            exportWork = when {
                isVideoFile(videoRecordRange.mimeType) -> {
                    VideoExportWork(
                        context,
                        videoDecoderFactory,
                        params,
                        videoIndex,
                        accumulatedWindowsDuration,
                        effectsDrawer,
                        bundle,
                        dataTimes[videoIndex],
                        data[videoIndex],
                        videoRecordRange,
                        fastHw,
                        singleExecutor
                    )
                }
                else -> {
                    try {
                        // A null descriptor from the content resolver fails requireNotNull. That
                        // and any other failure while setting up the picture work becomes
                        // ExportProcessException.
                        val fileDescriptor =
                            requireNotNull(context.contentResolver.openFileDescriptor(videoRecordRange.sourceUri, "r"))
                        PictureExportWork(
                            params,
                            videoIndex,
                            accumulatedWindowsDuration,
                            windowsDuration[videoIndex],
                            effectsDrawer,
                            bundle,
                            dataTimes[videoIndex],
                            data[videoIndex],
                            FileTextureLoader(fileDescriptor, params.size),
                            ScalerBalanced()
                        )
                    } catch (e: Exception) {
                        throw ExportProcessException("Error make video from picture on ${params.fileName}")
                    }
                }
            }

            // Progress is the milliseconds of finished windows plus the position reported by the
            // current work, divided by the summed playback duration; e.g. 4000 done, 1000 reported
            // and a 10000 total give 50.
            val listener = BaseExportWork.OnProcessedPositionListener {
                val currentExportPosition = (CoreTimeUtils.nano2milli(accumulatedWindowsDuration) + it)
                val currentProgress = (currentExportPosition.toFloat() / totalExportDurationMs.toFloat() * 100)

                progressListener.onProgressChanged(currentProgress.roundToInt())
            }
            // Safe call because stop may have cleared the field from another thread, in which case
            // decode is not called for this range.
            exportWork?.decode(listener)

            // Added only after decode returns, so while it runs the listener sees the start of the
            // current range.
            accumulatedWindowsDuration += windowsDuration[videoIndex]
        }

        singleExecutor.shutdown()
    }

    /**
     * Blocks the calling thread for the whole export. Speed and timestamp tables come first, then
     * the GL context, effects drawer, audio sources and encoding bundle, and only then
     * processExport. The order matters: the bundle needs eglCore, and the work items need the
     * tables and the drawer. A given presetVideoFormat replaces the format built from params.
     */
    fun execute(
        context: Context,
        progressListener: ExportProgressListener,
        videoDecoderFactory: VideoDecoderFactory,
        maskFactory: IMaskRendererFactory,
        resultFilePath: String,
        params: ExportParams,
        presetVideoFormat: MediaFormat? = null,
        fastHwEncoder: Boolean,
    ) {
        // Taken before anything else and released only in the finally block, so a second caller
        // waits here.
        lock.lock()
        val acquisitionStartTime = SystemClock.elapsedRealtimeNanos()
        val durationHelper = DurationHelper().also {
            it.setVideoRanges(params.videoRangeList.data)
        }
        val videoRangeList = params.videoRangeList.data
        val data = SparseArray<FloatArray>()
        val dataTimes = SparseArray<LongArray>()
        val windowsDuration = SparseLongArray()
        allocateSpeedTimeArrays(videoRangeList, data, dataTimes)

        prepareSpeedArray(params.effects.speedStack, data)
        // Must follow prepareSpeedArray, since the timestamps are derived from the finished
        // speeds.
        prepareTimesArray(videoRangeList, data, dataTimes, windowsDuration)

        // The GL set-up runs inside the try, so the finally block releases what was made and the
        // lock even when a step of it fails.
        var eglCore: EglCore? = null
        var offscreenSurface: OffscreenSurface? = null
        var effectsMaskRenderer: IMaskRenderer? = null
        var effectsDrawer: GLEffectsDrawer? = null
        var bundle: EncodingBundle? = null
        try {
            eglCore = EglCore(null, 2)
            offscreenSurface = OffscreenSurface(eglCore, 64, 64)
            // Binds the context to this thread. Every GL call after it, including those made by
            // the drawer and mask renderer, runs against that context.
            offscreenSurface.makeCurrent()
            initGLDefaults(params.size)
            BnBGLUtils.checkGlError("Prepare GL in Export Thread")

            effectsMaskRenderer = maskFactory.createMaskRenderer(
                params.size.width,
                params.size.height,
                ConsistencyMode.SYNCHRONOUS
            )

            effectsDrawer = GLEffectsDrawer.getEffectsDrawer(
                effectsMaskRenderer,
                durationHelper,
                params.effects.visualStack,
                params.effects.autocutStack,
                params.size.width,
                params.size.height,
                true
            )

            // A stop asked for during the set-up ends here, inside the try, so the finally block
            // still releases the lock.
            checkIfStopRequested()
            // Passed as the last argument when the video format is built from params. It plays no
            // part when presetVideoFormat is given.
            val audioOnly: Boolean = params.resolution == VideoResolution.Original
            // windowsDuration is filled by prepareTimesArray above, so this must run after it.
            val videoTrackSources = getVideoAudioSources(context, params, videoRangeList, windowsDuration)
            videoTrackSources.forEach { source ->
                Log.d(TAG, "Audio track = ${source.sourceUri}, volume = ${source.volume}")
            }
            val audioSources = getAudioSources(params, durationHelper)
            val speedStack = params.effects.speedStack
            val audioThreadFactory =
                ExportAudioThreadFactory(context, audioSources, videoTrackSources, speedStack)

            // The buffer source for params.extraAudioFile is used only when at least one audio
            // source exists; otherwise the bundle gets AudioEncodeData.empty.
            val singleSource = if ((audioSources + videoTrackSources).isNotEmpty()) {
                AudioEncodeData.getSingleBufferSource(params.extraAudioFile)
            } else AudioEncodeData.empty

            // Built with the highest speed of any range.
            val videoMediaFormat: MediaFormat = presetVideoFormat
                ?: RecordingParams.prepareExportVideoFormat(
                    params.size,
                    params.useHevcIfPossible,
                    params.videoRangeList.data.maxOf { it.speed },
                    audioOnly
                )

            // The full codec list is read to build mediaFormatParams, whose capability text goes
            // only to the log below.
            val codecInfos = MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos.toList()
            val mediaFormatParams = MediaFormatParams(videoMediaFormat, codecInfos)
            val log = buildString {
                append("Encoding bundle:\n")
                append(resultFilePath)
                append("; \n")
                append(params.resolution)
                append("(")
                append(params.size)
                append("); ")
                append(mediaFormatParams.getExportCapabilitiesInfoText())
            }
            Log.d(TAG, log)
            // Forwards only the file to the listener; the other two arguments are ignored.
            val encodeCompletionListener =
                MediaEncodingCompletedListener { file, _, _ ->
                    progressListener.onAudioEncoded(file)
                }

            bundle = EncodingBundle(
                resultFilePath,
                audioThreadFactory,
                singleSource,
                eglCore,
                videoMediaFormat,
                params,
                encodeCompletionListener
            )

            checkIfStopRequested()
            val videoProcessingStart = SystemClock.elapsedRealtimeNanos()
            processExport(
                context,
                videoDecoderFactory,
                params,
                videoRangeList,
                bundle,
                effectsDrawer,
                data,
                dataTimes,
                windowsDuration,
                fastHwEncoder,
                progressListener
            )
            checkIfStopRequested()
            logExecution("Total processing", videoProcessingStart)
        } finally {
            // The bundle is finished first, while the eglCore it was given is still alive. Each
            // release runs only if its set-up step was reached, since unreached ones are still
            // null.
            bundle?.finish()
            effectsDrawer?.release()
            effectsMaskRenderer?.release()
            eglCore?.release()
            offscreenSurface?.release()
            logExecution(
                "Done Video: ${params.resolution}(${params.size}); ${durationHelper.totalDuration} ms; $resultFilePath",
                acquisitionStartTime
            )
            // Cleared before unlocking, so a stop aimed at this export does not carry over to the
            // next.
            stopIsRequested = false
            lock.unlock()
        }
    }

    /**
     * Same as the full execute with no preset format, so the video format is always built from
     * params.
     */
    fun execute(
        context: Context,
        progressListener: ExportProgressListener,
        videoDecoderFactory: VideoDecoderFactory,
        maskFactory: IMaskRendererFactory,
        resultFilePath: String,
        params: ExportParams,
        fastHwEncoder: Boolean,
    ) = execute(
        context,
        progressListener,
        videoDecoderFactory,
        maskFactory,
        resultFilePath,
        params,
        null,
        fastHwEncoder
    )

    /**
     * Does not wait. The flag makes execute end at its next check or before the next range, and
     * the current work is told to stop. Call waitForFinish to block until everything is released.
     */
    fun stop() {
        stopIsRequested = true
        exportWork?.stop()
        exportWork = null
    }

    fun waitForFinish() {
        // execute holds the lock until the export has ended, so taking it waits for that end.
        lock.withLock { }
    }

    companion object {
        /**
         * Normal speed, given to every millisecond not covered by a speed effect.
         */
        private const val MIN_SPEED = 1f
        const val TAG = "ExportTask"
    }
}
