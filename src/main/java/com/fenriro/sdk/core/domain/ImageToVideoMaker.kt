package com.fenriro.sdk.core.domain

import android.graphics.Bitmap
import android.net.Uri
import com.fenriro.sdk.core.media.VideoDetails

/**
 * Generates a [VideoDetails] object from a [Uri] to an image file or a [Bitmap].
 */
interface ImageToVideoMaker {
    suspend fun createFromUri(picture: Uri): VideoDetails?
    suspend fun createFromBitmap(picture: Bitmap): VideoDetails?

    /**
     * Cancels video creation started by either create function.
     */
    fun cancelCreateVideo()
}
