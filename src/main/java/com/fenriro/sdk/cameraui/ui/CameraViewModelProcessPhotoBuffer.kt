/*
 * Builds a bitmap from raw pixels, passes it to makeVideoFromBitmap, then posts it to
 * takenPhotoData wrapped in an Event.
 */
package com.fenriro.sdk.cameraui.ui

import android.graphics.Bitmap
import com.fenriro.sdk.core.ui.Event
import java.nio.ByteBuffer

internal fun CameraViewModel.processPhotoBuffer(width: Int, height: Int, photo: ByteBuffer) {
    val image = Bitmap.createBitmap(
        width, height, Bitmap.Config.ARGB_8888
    )
    // The buffer must hold at least width*height*4 bytes from its current position.
    image.copyPixelsFromBuffer(photo)
    makeVideoFromBitmap(image)
    takenPhotoData.postValue(
        Event(image)
    )
}
