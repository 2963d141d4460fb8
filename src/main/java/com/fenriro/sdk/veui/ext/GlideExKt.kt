package com.fenriro.sdk.veui.ext

import android.content.Context
import c6.c_2
import java.io.File
import java.nio.Buffer
import java.nio.ByteBuffer

internal fun c_2.getFile(context: Context): File {
    // The file goes in the cache directory, named by the current millisecond.
    val file = File(context.cacheDir, "${System.currentTimeMillis()}.gif")
    val byteArray = ByteArray(c().capacity())
    // clear() resets position to 0 and limit to capacity, so the whole buffer is copied.
    val byteBuffer = (c() as Buffer).clear() as ByteBuffer
    byteBuffer.get(byteArray)
    file.writeBytes(byteArray)
    return file
}
