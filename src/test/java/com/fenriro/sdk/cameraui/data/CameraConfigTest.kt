package com.fenriro.sdk.cameraui.data

import org.junit.Assert.assertEquals
import org.junit.Test

/** The time interval button cycles 15 s, 60 s and the configured maximum, never above it. */
class CameraConfigTest {

    @Test
    fun appLimitOfThreeMinutesOffersThreeDurations() {
        val config = CameraConfig(maxVideoDuration = 3 * 60 * 1000L)

        assertEquals(listOf(15_000L, 60_000L, 180_000L), config.videoDurations)
        assertEquals(180_000L, config.maxRecordedTotalVideoDurationMs)
    }

    @Test
    fun durationsAboveAShortLimitAreLeftOut() {
        assertEquals(listOf(15_000L, 30_000L), CameraConfig(maxVideoDuration = 30_000L).videoDurations)
    }
}
