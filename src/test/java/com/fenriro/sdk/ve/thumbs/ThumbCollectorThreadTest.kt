/*
 * Runs a real ThumbCollectorThread and sends it requests through a handler built around this test,
 * which records meta and thumbnail maps as the VideoThumbsMessageConsumer. Frames come from
 * ShadowMediaMetadataRetriever. Because results are delivered through the main looper, waitFor
 * idles it in a polling loop until a condition holds or time runs out. One test checks the meta
 * and the thumbnail sizes. The other sets the static setCollectorsHeld flag and checks that meta
 * still arrives while thumbnails wait for release.
 */
package com.fenriro.sdk.ve.thumbs

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.ParcelUuid
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.core.Rotation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File
import java.util.UUID

/**
 * Thumbnails of the timeline: the host's frame retriever gives the frames of the clip; the
 * collector spaces, turns and crops them and reports the meta first.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ThumbCollectorThreadTest : VideoThumbsMessageConsumer {

    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val metas = mutableListOf<ThumbCollectorThread.ResultVideoThumbsMeta>()
    private val thumbnails = mutableListOf<Map<ParcelUuid, List<Bitmap>>>()
    /**
     * Started at construction so each test can obtain a handler at once; quit in tearDown.
     */
    private val collector = ThumbCollectorThread(context).apply { start() }

    override fun handleVideoThumbsMeta(meta: ThumbCollectorThread.ResultVideoThumbsMeta) {
        metas += meta
    }

    override fun handleThumbnails(data: Map<ParcelUuid, List<Bitmap>>) {
        thumbnails += data
    }

    @After
    fun tearDown() {
        // The held flag is static, so it is reset here even when a test fails midway; otherwise
        // later tests would stall.
        ThumbCollectorThread.setCollectorsHeld(false)
        collector.quitSafely()
    }

    /**
     * Polls every 20 ms, idling the main looper each time, and returns false on timeout rather
     * than failing.
     */
    private fun waitFor(timeoutMs: Long = 3000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        return false
    }

    /**
     * Registers three 40x20 frames for the clip URI and asks for 3 thumbs of 10x10 over 3000 ms,
     * with one range covering the whole clip rotated 90°.
     */
    private fun request(): Pair<ParcelUuid, ThumbRequestParams> {
        val uri = Uri.fromFile(File(context.filesDir, "clip.mp4"))
        // A landscape clip of 3 s whose frames the host decodes at 0, 1 and 2 s.
        listOf(0L, 1_000_000L, 2_000_000L).forEach { timeUs ->
            ShadowMediaMetadataRetriever.addFrame(context, uri, timeUs, Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888))
        }
        val id = ParcelUuid(UUID.randomUUID())
        return id to ThumbRequestParams(
            ThumbRequestParams.ThumbsConfig(10, 10, 3, 3000L),
            listOf(ThumbRequestParams.ThumbVideoRequestParams(id, uri, 0L..3000L, Rotation.ROTATION_90))
        )
    }

    @Test
    fun thumbnailsOfEachRangeFollowTheirMeta() {
        val (id, params) = request()
        val handler = collector.obtainHandler(VideoThumbsMessageHandler(this))

        handler.sendRequestParams(params)
        // Params go first; collect-all then asks for thumbs of every range they name.
        handler.sendCollectAll()

        assertTrue(waitFor { thumbnails.isNotEmpty() })
        val meta = metas.single()
        // The 3000 ms range is reported in microseconds.
        assertEquals(3_000_000L, meta.totalDurationMicroSec)
        assertEquals(3, meta.videoRangesThumbsMeta.single { it.uuid == id }.thumbsCount)
        val thumbs = thumbnails.last().getValue(id)
        assertEquals(3, thumbs.size)
        // The 40x20 frames come out at the configured 10x10 size.
        thumbs.forEach {
            assertEquals(10, it.width)
            assertEquals(10, it.height)
        }
    }

    @Test
    fun heldCollectorsWaitUntilReleased() {
        val (id, params) = request()
        val handler = collector.obtainHandler(VideoThumbsMessageHandler(this))
        // As while an export runs (VideoPlayerProvider.clear(holdThumbCollectors = true)).
        ThumbCollectorThread.setCollectorsHeld(true)

        handler.sendRequestParams(params)
        handler.sendCollectAll()

        assertTrue(waitFor { metas.isNotEmpty() })
        // Waits 300 ms on a condition that is never true, idling the looper, so held thumbnails
        // would have had time to show up.
        waitFor(300) { false }
        assertTrue(thumbnails.isEmpty())
        ThumbCollectorThread.setCollectorsHeld(false)
        // Releasing the hold lets the pending collection finish.
        assertTrue(waitFor { thumbnails.isNotEmpty() })
        assertEquals(3, thumbnails.last().getValue(id).size)
    }
}
