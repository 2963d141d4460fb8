/*
 * Writes a GIF's raw bytes to a new cache file named by the current time.
 */
package com.fenriro.sdk.veui.ext

import android.content.Context
import com.bumptech.glide.load.resource.gif.GifDrawable
import java.io.File
import java.nio.Buffer
import java.nio.ByteBuffer

internal fun GifDrawable.getFile(context: Context): File {
    val file = File(context.cacheDir, "${System.currentTimeMillis()}.gif")
    val byteArray = ByteArray(buffer.capacity())
    // clear() rewinds to position 0, so all capacity bytes are read.
    val byteBuffer = (buffer as Buffer).clear() as ByteBuffer
    byteBuffer.get(byteArray)
    file.writeBytes(byteArray)
    return file
}
