package com.fenriro.sdk.ve.slideshow

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.opengl.GLES20
import android.opengl.GLUtils
import android.util.Size

/** Puts one slide into a GL texture of the video frame's size. */
interface TextureLoader {
    /** Loads the slide into [textureId] placed by [scaler]; returns the picture's size. */
    fun load(textureId: Int, scaler: Scaler): Size
}

/** Draws [picture] placed by [scaler] on a black frame of [frameSize] and uploads it. */
internal fun uploadSlide(textureId: Int, picture: Bitmap, frameSize: Size, scaler: Scaler): Size {
    val pictureSize = Size(picture.width, picture.height)
    val frame = Bitmap.createBitmap(frameSize.width, frameSize.height, Bitmap.Config.ARGB_8888)
    Canvas(frame).apply {
        drawColor(Color.BLACK)
        drawBitmap(picture, null, scaler.scale(pictureSize, frameSize), Paint(Paint.FILTER_BITMAP_FLAG))
    }
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, frame, 0)
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
    frame.recycle()
    return pictureSize
}
