/*
 * Checks two placement rules for object effects. getCenterEffectCoordinatesParams centres a box of
 * the given width and height in the video size. recalculateEffectCoordinates moves a caption by
 * another caption's drag, which changes its position, scale and rotation but not its size.
 */
package com.fenriro.sdk.veui.domain

import android.app.Application
import android.graphics.Bitmap
import android.os.ParcelUuid
import android.util.Size
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.jallalio.JallaLioAppearanceParams
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.UUID

/** Where object effects are placed: new ones in the middle, captions moved together. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ObjectEffectCoordinatesParamsTest {

    @Test
    fun aNewEffectIsPlacedInTheMiddleOfTheVideo() {
        // Centring subtracts half the sizes: x = (1080 - 200) / 2 = 440 and y = (1920 - 100) / 2 =
        // 910; scale defaults to 1 and rotation to 0.
        assertEquals(
            ObjectEffectCoordinatesParams(440f, 910f, 200f, 100f, 1f, 0f),
            getCenterEffectCoordinatesParams(width = 200, height = 100, videoSize = Size(1080, 1920))
        )
        // A box wider than the video gets a negative x, (1080 - 1200) / 2 = -60, and y 0; the 0.5
        // scale is stored but does not change the position.
        assertEquals(
            ObjectEffectCoordinatesParams(-60f, 0f, 1200f, 1920f, 0.5f, 0f),
            getCenterEffectCoordinatesParams(1200, 1920, Size(1080, 1920), scale = 0.5f)
        )
    }

    @Test
    fun everyCaptionFollowsTheMovedOneAndKeepsItsOwnSize() {
        // Its appearance params set isCaptionEffect to true, which makes it a caption.
        val caption = ObjectEffect.TextEffect(
            ParcelUuid(UUID.randomUUID()), 0L, 1000L, 0,
            ObjectEffectCoordinatesParams(100f, 500f, 400f, 100f, 1f, 0f), 5L,
            JallaLioAppearanceParams("a caption", null, 0, 80f, intArrayOf(9), 1, 2, 0, false, "Roboto", true, 0L),
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        )
        // Another, wider caption was dragged 50 px right and 100 px up, doubled and turned.
        val origin = ObjectEffectCoordinatesParams(0f, 500f, 600f, 100f, 1f, 0f)
        val moved = ObjectEffectCoordinatesParams(50f, 400f, 600f, 100f, 2f, 15f)

        // The drag moved x by 50 - 0 = 50 and y by 400 - 500 = -100, so the caption goes from
        // (100, 500) to (150, 400), keeps its 400 x 100 size and takes scale 2 and rotation 15.
        assertEquals(
            ObjectEffectCoordinatesParams(150f, 400f, 400f, 100f, 2f, 15f),
            ObjectEffectCoordinatesParams.recalculateEffectCoordinates(caption, origin, moved)
        )
    }
}
