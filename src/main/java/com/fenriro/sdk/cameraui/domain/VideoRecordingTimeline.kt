package com.fenriro.sdk.cameraui.domain

import com.fenriro.sdk.cameraui.ui.CameraVideoDetails
import com.fenriro.sdk.core.media.VideoDetails
import kotlin.math.roundToLong

/**
 * The clips recorded on the camera screen, in recording order. It is changed on the main thread
 * and read from background work, so every access is synchronized.
 */
class VideoRecordingTimeline(
    val maximumVideDurationMs: Long
) {
    private val records = mutableListOf<CameraVideoDetails>()

    @Synchronized
    fun add(content: CameraVideoDetails) {
        records.add(content)
    }

    /**
     * Removes the clip equal to [videoDetails]; nothing happens if it is not in the timeline.
     */
    @Synchronized
    fun removeItem(videoDetails: VideoDetails) {
        records.remove(videoDetails)
    }

    @Synchronized
    fun clear() {
        records.clear()
    }

    @Synchronized
    fun list(): List<CameraVideoDetails> = records.toList()

    @Synchronized
    fun isEmpty(): Boolean = records.isEmpty()

    fun isNotEmpty(): Boolean = !isEmpty()

    /**
     * Total length of the recorded clips as they play.
     */
    @Synchronized
    fun recordedDurationMs(): Long = records.sumOf { it.durationMs }

    /**
     * Total time it took to record the clips: a clip recorded at speed 2 took twice its length.
     */
    @Synchronized
    fun recordedDurationNormalSpeed(): Long = records.sumOf { (it.durationMs * it.speed).roundToLong() }
}
