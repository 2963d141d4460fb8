package com.fenriro.sdk.ve.slideshow

import android.graphics.Bitmap
import android.net.Uri

/** One slide of a slideshow and how long it is shown, in ms. */
sealed class SlideShowSource {
    abstract val durationMs: Long

    /** A picture already in memory. */
    class Picture(bitmap: Bitmap, duration: Long) : SlideShowSource() {
        val source: Bitmap = bitmap
        override val durationMs: Long = duration
    }

    /** A picture file. */
    class File(uri: Uri, duration: Long) : SlideShowSource() {
        val source: Uri = uri
        override val durationMs: Long = duration
    }
}
