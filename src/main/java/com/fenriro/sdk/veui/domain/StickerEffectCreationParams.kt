package com.fenriro.sdk.veui.domain

import android.view.View
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.fenriro.sdk.veui.R
import java.nio.ByteBuffer

/**
 * What a sticker effect is made from: the GIF's bytes in [stickerBuffer], its size in pixels,
 * its [title], and the [hiResUrl] of the full GIF that replaces it later.
 */
data class StickerEffectCreationParams(
    val stickerBuffer: ByteBuffer,
    val width: Int,
    val height: Int,
    val title: String,
    val hiResUrl: String
) {

    companion object {
        /**
         * From a sticker list item whose GIF has loaded: the item keeps the loaded GIF and its
         * [Sticker] in its tags.
         */
        fun create(view: View): StickerEffectCreationParams {
            val gif = view.getTag(R.id.tag_editor_sticker_resource) as GifDrawable
            val sticker = view.getTag(R.id.tag_editor_sticker_data) as Sticker
            return StickerEffectCreationParams(
                stickerBuffer = gif.buffer,
                width = gif.intrinsicWidth,
                height = gif.intrinsicHeight,
                title = sticker.title,
                hiResUrl = sticker.fullUrl
            )
        }
    }
}
