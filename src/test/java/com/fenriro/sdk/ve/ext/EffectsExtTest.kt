/*
 * Builds watermark effects from a stub provider. It checks that withWatermark returns a new
 * Effects with the mark on top of the visual stack and the original untouched. With no bitmap, the
 * same Effects comes back.
 */
package com.fenriro.sdk.ve.ext

import android.app.Application
import android.graphics.Bitmap
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.watermark.BitmapWatermarkBuilder
import com.fenriro.sdk.ve.effects.watermark.WatermarkAlignment
import com.fenriro.sdk.ve.effects.watermark.WatermarkProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Stack

/** The export watermark goes over the other effects of a copy. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EffectsExtTest {

    /**
     * Stub provider that returns the given bitmap, or null when none is given.
     */
    private fun builder(bitmap: Bitmap?) = BitmapWatermarkBuilder(object : WatermarkProvider {
        override fun getWatermarkBitmap(): Bitmap? = bitmap
    })

    @Test
    fun theWatermarkIsDrawnLastOverTheWholeVideoInACopy() {
        val bitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888)
        // An effect already in the stack before the watermark is added, made by the same builder.
        val earlier = VisualTimedEffect(requireNotNull(builder(bitmap).build(WatermarkAlignment.BottomRight())))
        val original = Effects(Stack<VisualTimedEffect>().apply { add(earlier) })

        val watermarked = original.withWatermark(builder(bitmap), WatermarkAlignment.BottomRight(6f, 6f))

        // The original's stack still holds only the earlier effect.
        assertEquals(listOf(earlier), original.visualStack.toList())
        assertEquals(2, watermarked.visualStack.size)
        // Existing effects keep their place below the new mark, which is last in the stack.
        assertSame(earlier, watermarked.visualStack.first())
        assertEquals(5, watermarked.visualStack.last().drawable.type)
        // An end total of Int.MAX_VALUE keeps the mark on for any timeline length.
        assertEquals(Int.MAX_VALUE, watermarked.visualStack.last().endTotal)
        // Without a watermark picture nothing changes.
        assertSame(original, original.withWatermark(builder(null), WatermarkAlignment.BottomRight()))
    }
}
