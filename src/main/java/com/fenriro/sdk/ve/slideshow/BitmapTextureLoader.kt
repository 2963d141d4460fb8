package com.fenriro.sdk.ve.slideshow

import android.graphics.Bitmap
import android.util.Size

/** A slide from a picture in memory. */
class BitmapTextureLoader(private val bitmap: Bitmap, private val frameSize: Size) : TextureLoader {
    override fun load(textureId: Int, scaler: Scaler): Size = uploadSlide(textureId, bitmap, frameSize, scaler)
}
