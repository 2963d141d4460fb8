package com.fenriro.sdk.ve.slideshow

import android.graphics.BitmapFactory
import android.os.ParcelFileDescriptor
import android.util.Size
import java.io.IOException

/**
 * A slide from a picture file. The picture is decoded at about the frame's size, and the file
 * descriptor is closed once it is read.
 */
class FileTextureLoader(private val fileDescriptor: ParcelFileDescriptor, private val frameSize: Size) : TextureLoader {

    override fun load(textureId: Int, scaler: Scaler): Size = fileDescriptor.use { fd ->
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFileDescriptor(fd.fileDescriptor, null, bounds)
        var sampleSize = 1
        while (bounds.outWidth / (sampleSize * 2) >= frameSize.width && bounds.outHeight / (sampleSize * 2) >= frameSize.height) {
            sampleSize *= 2
        }
        val picture = BitmapFactory.decodeFileDescriptor(
            fd.fileDescriptor,
            null,
            BitmapFactory.Options().apply { inSampleSize = sampleSize }
        ) ?: throw IOException("Cannot decode the slide")
        uploadSlide(textureId, picture, frameSize, scaler).also { picture.recycle() }
    }
}
