/*
 * Checks WatermarkAlignment.BottomRight placing a 320x60 mark in a 1920x1080 frame, with both
 * offsets and with only a vertical one. It also checks that BitmapWatermarkBuilder returns null
 * when its provider has no bitmap, and an effect when the provider is
 * ExpiredTokenWatermarkProvider.
 */
package com.fenriro.sdk.ve.effects.watermark

import android.app.Application
import android.graphics.Bitmap
import android.graphics.RectF
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment

/** Watermark placement and the watermark effect the builders make. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WatermarkTest {

    @Test
    fun bottomRightKeepsItsOffsetsFromTheRightAndBottomEdges() {
        // The right edge is 1920 - 20 = 1900 and the left is 1900 - 320 = 1580. The bottom is 1080
        // - 20 = 1060 and the top is 1060 - 60 = 1000.
        assertEquals(
            RectF(1580f, 1000f, 1900f, 1060f),
            WatermarkAlignment.BottomRight(20f, 20f).place(320f, 60f, 1920, 1080)
        )
        // With only the vertical offset set, the horizontal one defaults to 0, so the mark spans
        // 1600..1920 and its bottom is 1080 - 16 = 1064.
        assertEquals(
            RectF(1600f, 1004f, 1920f, 1064f),
            WatermarkAlignment.BottomRight(offsetVertical = 16f).place(320f, 60f, 1920, 1080)
        )
    }

    @Test
    fun builderMakesAWatermarkEffectOnlyWhenThereIsAnImage() {
        assertNull(BitmapWatermarkBuilder(object : WatermarkProvider {
            override fun getWatermarkBitmap(): Bitmap? = null
        }).build(WatermarkAlignment.BottomRight()))

        val provider = ExpiredTokenWatermarkProvider(RuntimeEnvironment.getApplication())
        val label = provider.getWatermarkBitmap()
        // The provider returns a bitmap with a positive width and height from the application
        // context alone.
        assertTrue(label.width > 0 && label.height > 0)

        val watermark = BitmapWatermarkBuilder(provider).build(WatermarkAlignment.BottomRight(10f, 10f))
        // The built watermark's type is 5, the same type the export watermark is checked for
        // elsewhere.
        assertEquals(5, watermark?.type)
    }
}
