/*
 * Wraps a bitmap as a visual effect drawn at its own pixel size. The rectParams handed out as
 * renderParamsProvider stay unset until createEffectRenderer fills them from the frame size and
 * the alignment, and every later call overwrites them.
 */
package com.fenriro.sdk.ve.effects.watermark

import android.graphics.Bitmap
import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.effects.ve.`object`.BitmapRenderer
import java.util.UUID

/**
 * [bitmap] at its own pixel size, placed in the frame by [alignment] once the frame size is known.
 */
internal class WatermarkDrawable(
    private val bitmap: Bitmap,
    private val alignment: WatermarkAlignment
) : VisualEffectDrawable {

    override val name: String = NAME

    override val type: Int = WATERMARK_TYPE

    override val uuid: UUID = UUID.randomUUID()

    override val cacheKey: String = "$NAME-$uuid"

    private val rectParams = RectParams()

    override val renderParamsProvider = rectParams

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        val rect = alignment.place(bitmap.width.toFloat(), bitmap.height.toFloat(), drawSize.width, drawSize.height)
        // The corners go in the order top-left, top-right, bottom-left, bottom-right, in frame
        // pixels. For example, a 100x40 bitmap in a 1080x1920 frame with no offsets spans 980,1880
        // to 1080,1920.
        rectParams.set(
            rect.left, rect.top,
            rect.right, rect.top,
            rect.left, rect.bottom,
            rect.right, rect.bottom
        )
        return BitmapRenderer(bitmap, drawSize)
    }

    private companion object {
        const val NAME = "watermark"
        const val WATERMARK_TYPE = 5
    }
}
