/*
 * Turns recorded clip ranges into per-clip microsecond positions and into millisecond offsets at
 * which each clip starts in the concatenated playback, so a position inside one window maps to a
 * total position. setVideoRanges must run before the getters, which index the lists it builds.
 */
package com.fenriro.sdk.playback.internal.avplayer

import android.content.Context
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.processing.MediaPositionExtractor

/**
 * This class helps prepare duration of ranged concatenating media source
 */
internal class RangeDurationHelper(private val context: Context) {

    var videoPositions: List<VideoPosition> = listOf()
        private set

    // first is zero then + durations
    private var videoDurationMs: List<Long> = listOf()

    fun getPosition(window: Int): VideoPosition = videoPositions[window]

    /**
     * Adds the window's start offset, so window 1 at 500 ms with the offsets above gives 2500 ms.
     */
    fun getTotalPositionFromWindowPositionMs(
        currentWindow: Int,
        currentPositionMs: Long
    ): Long = currentPositionMs + videoDurationMs[currentWindow]

    fun setVideoRanges(videoRanges: List<VideoRecordRange>) {
        videoPositions = videoRanges.associateBy { it.sourceUri }
            .mapValues { MediaPositionExtractor(context, it.key, true) }
            .let { extractorMap ->
                videoRanges.map {
                    // If extraction throws for a range, its requested milliseconds are converted
                    // to microseconds directly.
                    runCatching {
                        val extractor = extractorMap.getValue(it.sourceUri)
                        val startPositionMicro =
                            extractor.extractStartPositionMicroSec(CoreTimeUtils.milli2micro(it.playFromMs))
                        val endPositionMicro =
                            extractor.extractEndPositionMicroSec(CoreTimeUtils.milli2micro(it.playToMs + 1L))

                        VideoPosition(
                            startPositionUs = startPositionMicro,
                            durationUs = endPositionMicro
                        )
                    }.getOrNull() ?: VideoPosition(
                        startPositionUs = CoreTimeUtils.milli2micro(it.playFromMs),
                        durationUs = CoreTimeUtils.milli2micro(it.playToMs)
                    )
                }.also {
                    extractorMap.values.forEach { extractor -> extractor.close() }
                }
            }.also {
                // Only start offsets are needed, so the last span is dropped, and an empty or
                // one-range list gives [0].
                videoDurationMs = listOf(0L) + it.dropLast(1)
                    .map { position -> CoreTimeUtils.micro2milli(position.endUs - position.startUs) }
                    .runningReduce { acc, i -> acc + i }
            }
    }
}
