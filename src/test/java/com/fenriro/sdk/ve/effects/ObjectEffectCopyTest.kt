/*
 * Builds a text effect from a 4x4 bitmap and a rectangle, copies it, and scales the copy's corners
 * by 1.5. It then checks that the copy keeps the UUID and drawable type, and that only the copy's
 * corners moved.
 */
package com.fenriro.sdk.ve.effects

import android.app.Application
import android.graphics.Bitmap
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.export.internal.scaleRectParams
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.UUID

/** Export scales a copy of an object effect; the editor's effect keeps its place. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ObjectEffectCopyTest {

    /**
     * Reads the eight corner coordinates from the drawable's render params buffer. It then rewinds
     * the buffer so a later read starts at the first value again. The render params must be
     * non-null, or the !! throws.
     */
    private fun corners(effect: VisualTimedEffect): FloatArray {
        val params = effect.drawable.renderParamsProvider.renderParams!!
        return FloatArray(8).also { params.get(it); params.rewind() }
    }

    @Test
    fun exportScalesTheCopyOnly() {
        val uuid = UUID.randomUUID()
        // Corners are given as four x,y pairs of a rectangle 100 wide and 50 high, from (10,20) to
        // (110,70).
        val rect = RectParams().apply { set(10f, 20f, 110f, 20f, 10f, 70f, 110f, 70f) }
        val text = VisualTimedEffect(
            VideoEffectsHelper.createTextEffect(uuid, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), rect)
        )

        val copy = text.createCopy().apply { scaleRectParams(1.5f) }

        assertEquals(uuid, copy.provideUuid())
        assertEquals(7, copy.drawable.type)
        // Each coordinate is multiplied by 1.5, so (10,20) becomes (15,30) and (110,70) becomes
        // (165,105).
        assertArrayEquals(floatArrayOf(15f, 30f, 165f, 30f, 15f, 105f, 165f, 105f), corners(copy), 1e-4f)
        // The original's corners are unchanged, so the copy does not share its corner values with
        // the effect it came from.
        assertArrayEquals(floatArrayOf(10f, 20f, 110f, 20f, 10f, 70f, 110f, 70f), corners(text), 1e-4f)
    }
}
