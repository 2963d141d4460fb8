/*
 * Stores bitmaps and GIF bytes in the movies directory of the current storage provider and returns
 * file Uris, or null when writing fails. Files are named "<fileName>.<extension>", so the same
 * name and extension always map to the same file. getFileUri only looks such a file up and never
 * creates one.
 */
package com.fenriro.sdk.ve.data

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import com.fenriro.sdk.core.data.StorageProviderFactory
import com.fenriro.sdk.core.ext.writeBytesOrNull
import java.io.File
import java.io.FileOutputStream
import java.nio.Buffer
import java.nio.ByteBuffer

class ObjectToFileManager(private val storageProviderFactory: StorageProviderFactory) {

    private fun getCacheFile(fileName: String, extension: String): File {
        val fileNamePostfix = "${fileName}.${extension}"
        val rootDir = getRootDir()
        return File(rootDir, fileNamePostfix)
    }

    private fun getRootDir(): File {
        // Resolved on every call rather than cached.
        return storageProviderFactory.getStorageProvider().moviesDir
    }

    fun getFileUri(fileName: String, extension: String): Uri? {
        val file = getCacheFile(fileName, extension)
        return if (file.exists()) {
            Uri.fromFile(file)
        } else {
            null
        }
    }

    /**
     * The extension is the lowercased format name, for example PNG gives "png" and JPEG gives
     * "jpeg".
     */
    @SuppressLint("DefaultLocale")
    fun writeBitmapToFile(
        fileName: String,
        bitmap: Bitmap,
        compressFormat: Bitmap.CompressFormat,
        quality: Int,
        skipIfExist: Boolean
    ): Uri? = with(getCacheFile(fileName, compressFormat.name.lowercase())) {
        if (skipIfExist && exists()) {
            return Uri.fromFile(this)
        }

        // When not skipping, an existing file is replaced. A false result from compress returns
        // null but leaves the created file in place.
        if (exists()) {
            delete()
        }

        createNewFile()
        val isSuccess = FileOutputStream(this).use { bitmap.compress(compressFormat, quality, it) }
        if (isSuccess) {
            Uri.fromFile(this)
        } else {
            null
        }
    }

    fun writeGif(
        fileName: String,
        buffer: ByteBuffer,
    ): Uri? = with(getCacheFile(fileName, "gif")) {
        // Any existing GIF with this name is returned as is, without comparing its contents.
        if (exists()) {
            return Uri.fromFile(this)
        }

        // clear() sets position to 0 and limit to capacity, so all capacity bytes are copied
        // whatever position and limit the caller left; the buffer's position ends at capacity.
        val byteArray = ByteArray(buffer.capacity())
        ((buffer as Buffer).clear() as ByteBuffer).get(byteArray)
        writeBytesOrNull(byteArray)?.let {
            Uri.fromFile(it)
        }
    }.also {
        // A failed write deletes the possibly partial file.
        if (it == null) {
            getCacheFile(fileName, "gif").delete()
        }
    }

}
