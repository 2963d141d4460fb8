/*
 * Collects video thumbnails on its own looper thread. A ThumbCollectorHandler queues the params
 * and a collect request. collectAll then posts the per-range counts first, decodes each range in
 * order, and posts the growing map after every range. A volatile cancel flag checked before each
 * frame cuts a collection short, and a static hold shared by all collectors pauses them all. Each
 * frame is rotated, centre-cropped to the thumbnail's aspect and scaled.
 */
package com.fenriro.sdk.ve.thumbs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.MediaMetadataRetriever
import android.os.HandlerThread
import android.os.ParcelUuid
import android.util.Log
import com.fenriro.sdk.core.ext.CoreTimeUtils
import kotlin.math.ceil
import kotlin.math.max

/**
 * Background thread that collects the thumbnails of video ranges for the timelines and the cover
 * picker. A screen gets its [ThumbCollectorHandler] from [obtainHandler]; the meta comes first,
 * then the thumbnails of each range as they are ready.
 */
class ThumbCollectorThread(private val context: Context) : HandlerThread(THREAD_NAME) {

    /** How many thumbnails each range gets, and the whole length of the ranges. */
    data class ResultVideoThumbsMeta(
        val totalDurationMicroSec: Long,
        val videoRangesThumbsMeta: List<VideoRangeThumbsMeta>,
    )

    /**
     * There is one per range, in the request's order, and every range shares the same step.
     */
    data class VideoRangeThumbsMeta(
        val uuid: ParcelUuid,
        val thumbsCount: Int,
        val thumbStepMs: Long,
    )

    /**
     * The handler sets this from another thread and this thread reads it between frames. Once it
     * is set, the running collection returns without posting more maps.
     */
    @Volatile
    internal var cancelCurrent = false

    /** A handler for one screen; the thread must be started. */
    fun obtainHandler(resultHandler: VideoThumbsMessageHandler): ThumbCollectorHandler =
        ThumbCollectorHandler(looper, this, resultHandler)

    internal fun collectAll(params: ThumbRequestParams, resultHandler: VideoThumbsMessageHandler) {
        val meta = calculateMeta(params)
        resultHandler.sendThumbsMeta(meta)
        val collected = linkedMapOf<ParcelUuid, List<Bitmap>>()
        // A cancelled range makes the return leave collectAll itself, so no later range is
        // collected or posted.
        params.videoRanges.zip(meta.videoRangesThumbsMeta).forEach { (range, rangeMeta) ->
            val thumbs = collectRange(range, rangeMeta, params.thumbsConfig) ?: return
            collected[range.uuid] = thumbs
            // A copy is posted so that the main thread never sees the map grow while later ranges
            // are added.
            resultHandler.sendThumbnails(LinkedHashMap(collected))
        }
    }

    private fun calculateMeta(params: ThumbRequestParams): ResultVideoThumbsMeta {
        val durationsMs = params.videoRanges.map { (it.range.last - it.range.first).coerceAtLeast(0L) }
        val totalMs = durationsMs.sum()
        val config = params.thumbsConfig
        // The interval is compared with the millisecond totals. For example, an interval of 10000,
        // 25000 ms in all and 10 max thumbs give a step of 1000 ms. The step is at least 1 ms, and
        // a max count below 1 counts as 1.
        val stepMs = max(1L, minOf(config.timeIntervalUs, totalMs) / max(1, config.maxThumbsCount))
        // Ranges that are empty or reversed still get one thumbnail, because their duration was
        // clamped to 0. A 2500 ms range gets ceil(2.5) = 3.
        val rangesMeta = params.videoRanges.zip(durationsMs).map { (range, durationMs) ->
            VideoRangeThumbsMeta(
                uuid = range.uuid,
                thumbsCount = max(1, ceil(durationMs.toDouble() / stepMs).toInt()),
                thumbStepMs = stepMs
            )
        }
        return ResultVideoThumbsMeta(CoreTimeUtils.milli2micro(totalMs), rangesMeta)
    }

    /** Null when the collection was stopped. */
    private fun collectRange(
        range: ThumbRequestParams.ThumbVideoRequestParams,
        meta: VideoRangeThumbsMeta,
        config: ThumbRequestParams.ThumbsConfig,
    ): List<Bitmap>? {
        // The finally releases this on every path, including the cancel return.
        val retriever = MediaMetadataRetriever()
        val thumbs = mutableListOf<Bitmap>()
        try {
            retriever.setDataSource(context, range.videoUri)
            for (i in 0 until meta.thumbsCount) {
                // The wait comes first so that a hold stops the next decode. A stop given while
                // held then returns at once.
                waitWhileHeld()
                if (cancelCurrent) return null
                val timeMs = (range.range.first + i * meta.thumbStepMs).coerceAtMost(range.range.last)
                // CLOSEST_SYNC takes the nearest sync frame. Null frames are skipped, so the list
                // can be shorter than thumbsCount.
                val frame = retriever.getFrameAtTime(
                    CoreTimeUtils.milli2micro(timeMs),
                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC
                ) ?: continue
                thumbs += shape(frame, range.rotation.angle, config.thumbWidth, config.thumbHeight)
            }
        } catch (e: RuntimeException) {
            // A failing source is only logged, and the thumbnails made so far are returned, not
            // null.
            Log.w(TAG, "Cannot collect thumbnails of ${range.videoUri}", e)
        } finally {
            retriever.release()
        }
        return thumbs
    }

    /** Turns the frame by [angle] and crops it to the thumbnail's aspect, scaled to its size. */
    private fun shape(frame: Bitmap, angle: Int, width: Int, height: Int): Bitmap {
        // Any multiple of 360, negative ones included, skips the rotation.
        val rotated = if (angle % 360 == 0) frame else {
            Bitmap.createBitmap(frame, 0, 0, frame.width, frame.height, Matrix().apply { postRotate(angle.toFloat()) }, true)
        }
        if (width <= 0 || height <= 0) return rotated
        // This is a cover scale. With 1920x1080 into 100x100 the scale is 0.0926, so a centred
        // 1080x1080 crop at x 420 is scaled to 100x100.
        val scale = max(width.toFloat() / rotated.width, height.toFloat() / rotated.height)
        val cropWidth = minOf(rotated.width, Math.round(width / scale))
        val cropHeight = minOf(rotated.height, Math.round(height / scale))
        val cropped = Bitmap.createBitmap(
            rotated,
            (rotated.width - cropWidth) / 2,
            (rotated.height - cropHeight) / 2,
            cropWidth,
            cropHeight
        )
        return Bitmap.createScaledBitmap(cropped, width, height, true)
    }

    /**
     * The timed wait lets a cancel, which sends no notify, be noticed within HOLD_CHECK_MS.
     */
    private fun waitWhileHeld() {
        synchronized(holdLock) {
            while (isHeld && !cancelCurrent) {
                (holdLock as Object).wait(HOLD_CHECK_MS)
            }
        }
    }

    companion object {
        private const val TAG = "ThumbCollectorThread"
        private const val THREAD_NAME = "ThumbCollectorThread"
        private const val HOLD_CHECK_MS = 100L

        /**
         * These are shared by every collector in the process, and isHeld is only read or written
         * under holdLock.
         */
        private val holdLock = Any()
        private var isHeld = false

        /**
         * While held (an export is running), every collector waits before its next thumbnail.
         */
        @JvmStatic
        fun setCollectorsHeld(held: Boolean) {
            // notifyAll wakes the waiting collectors so that they see the new value at once.
            synchronized(holdLock) {
                isHeld = held
                (holdLock as Object).notifyAll()
            }
        }
    }
}
