package com.fenriro.sdk.effects.ve.`object`

import android.util.Size
import com.fenriro.sdk.core.media.ReleasableObject

/**
 * Decoded frames of one GIF, uploaded to GL on request.
 */
interface GifDecoder : ReleasableObject {

    /**
     * How long each frame is shown, in order.
     */
    val frameDurationsMs: List<Long>

    val size: Size

    /**
     * Writes frame [index] into the texture bound to GL_TEXTURE_2D; needs a current GL context.
     */
    fun frameToTexture(index: Int)
}
