package com.fenriro.sdk.effects.ve.`object`

import android.graphics.Bitmap
import android.net.Uri
import android.util.Size
import com.fenriro.sdk.core.Copyable
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import java.util.UUID

/**
 * An object placed in a rectangle of the frame ([rectParams], which its owner moves): a text, a
 * caption or a sticker. It is known by the uuid of the object effect it draws. Every instance has
 * its own renderer, so an object redrawn with a new image under the same uuid is not drawn from
 * the old one's renderer.
 */
abstract class ObjectEffectDrawable(
    final override val uuid: UUID,
    protected val rectParams: RectParams,
    final override val type: Int
) : VisualEffectDrawable, Copyable<VisualEffectDrawable> {

    override val name: String
        get() = javaClass.simpleName

    override val cacheKey: String = "${javaClass.simpleName}-${UUID.randomUUID()}"

    override val renderParamsProvider: RectParams
        get() = rectParams

    /**
     * [rectParams] with the same corners, for a copy that is moved on its own.
     */
    protected fun copyRectParams(): RectParams {
        val corners = FloatArray(CORNER_FLOATS)
        val params = rectParams.renderParams
        params.rewind()
        params.get(corners)
        params.rewind()
        return RectParams().apply {
            set(corners[0], corners[1], corners[2], corners[3], corners[4], corners[5], corners[6], corners[7])
        }
    }

    private companion object {
        const val CORNER_FLOATS = 8
    }
}

/**
 * A still image: a rendered text or caption.
 */
class BitmapEffectDrawable(
    uuid: UUID,
    private val bitmap: Bitmap,
    rectParams: RectParams,
    type: Int
) : ObjectEffectDrawable(uuid, rectParams, type) {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer = BitmapRenderer(bitmap, drawSize)

    override fun createCopy(): VisualEffectDrawable = BitmapEffectDrawable(uuid, bitmap, copyRectParams(), type)
}

/**
 * An animated sticker played from [uri] in a loop.
 */
class GifEffectDrawable(
    uuid: UUID,
    private val uri: Uri,
    rectParams: RectParams,
    private val decoderProvider: GifDecoderProvider
) : ObjectEffectDrawable(uuid, rectParams, STICKER_TYPE) {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        GifRenderer(decoderProvider.provide(uri), drawSize)

    override fun createCopy(): VisualEffectDrawable = GifEffectDrawable(uuid, uri, copyRectParams(), decoderProvider)

    private companion object {
        const val STICKER_TYPE = 2
    }
}
