package com.fenriro.sdk.core.ext

import android.content.ContentResolver
import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.system.ErrnoException
import android.util.Log
import android.webkit.MimeTypeMap
import kotlinx.coroutines.delay
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeoutException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

private const val TAG = "CoreFileExt"

/**
 * Only "image/jpg" is rewritten, to "image/jpeg"; every other type passes through unchanged.
 */
private val mapOfMimeTypesNeededForTransform = mapOf("image/jpg" to "image/jpeg")

/**
 * Checked mime type and return transformed one if need.
 * @param mimeType check this mime type;
 * @return mime type or transformed one;
 */
private fun checkMimeType(mimeType: String) = mapOfMimeTypesNeededForTransform.getOrElse(mimeType) { mimeType }

/**
 *  Returns file converted to JsonObject.
 */
fun File.convertToJsonObject() = try {
    // A missing or zero-length file, or text that is not a JSON object, yields an empty JSONObject
    // instead of an exception.
    if (exists() && length() > 0)
        JSONObject(readText())
    else
        JSONObject()
} catch (e: JSONException) {
    Log.w(TAG, e)
    JSONObject()
}

/**
 * Get extension of file according to mime type (by map in <code>MimeTypeMap</code>).
 * @param mimeType mime file type.
 * @return return extension according to mime type, else empty string.
 */
fun getExtensionFromMimeType(mimeType: String): String =
    MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: ""

/**
 * Extension function which return mime type of [android.net.Uri].
 * @param context An application context.
 * @return mime type as string or null of unknown mime type.
 */
fun Uri.getMimeTypeByContentResolver(context: Context): String? = when {
    ContentResolver.SCHEME_CONTENT == this.scheme -> {
        // Only content URIs get the image/jpg normalization; the other branch returns whatever
        // MimeTypeMap holds.
        context.contentResolver.getType(this)?.let { checkMimeType(it) }
    }
    else -> {
        val fileExtension = this.toString()
            .substringAfterLast(".")
            .lowercase()
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
    }
}

/**
 * Extension function  which return mime type of [android.net.Uri].
 * @param context An application context.
 * @return mime type as string or null of unknown mime type.
 */
fun Uri.getMimeTypeByMetadataRetriever(context: Context): String? {
    try {
        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(context, this)

        val mineType =
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)

        retriever.release()

        return mineType
    } catch (e: RuntimeException) {
        // setDataSource throws a RuntimeException subtype for sources it cannot open; that is
        // logged and null is returned.
        Log.w(TAG, "getMimeTypeByMetadataRetriever: ", e)
    }

    return null
}

/**
 * Check if dir exist.
 * If not create new dir.
 * @param parentDir pass parent dir which should be checked.
 */
private fun makeDirs(parentDir: String?) {
    if (parentDir != null) {
        val file = File(parentDir)
        if (!file.exists()) {
            file.mkdirs()
        }
    }
}

/**
 * Save input stream into target file. Closes input stream after operation.
 * @param file path to target file.
 * @return number of bytes copied.
 */
@Throws(FileNotFoundException::class)
fun InputStream.saveToFile(file: String): Long = this.use { input ->
    File(file).outputStream().use { o ->
        input.copyTo(o)
    }
}

/**
 * Unpacks zip file and return unpacked File.
 * @param zipFile zip file which should be unpacked.
 */
fun unpackZip(zipFile: File): File {
    val `is` = FileInputStream(zipFile)
    val zis = ZipInputStream(BufferedInputStream(`is`))
    var ze: ZipEntry?
    var count: Int
    val buffer = ByteArray(1024)
    val fileNameWithoutExtn: String
    // Entries land directly in the zip's own folder, not in a subfolder. A zip with no parent
    // falls back to its own path.
    val parentPath = zipFile.parent ?: zipFile.path
    fileNameWithoutExtn = File(parentPath).canonicalPath
    zis.use {
        while (it.nextEntry.also { ze = it } != null) {
            val entry = ze!!
            val fileName = entry.name

            // The base is canonical, so checking against it plus a separator also rejects sibling
            // prefixes, such as "/data/app2" for base "/data/app".
            val dirs = "$fileNameWithoutExtn/${fileName}"
            val fileDir = File(dirs)
            // Reject entries that would be written outside of the target directory
            if (!fileDir.canonicalPath.startsWith(fileNameWithoutExtn + File.separator)) {
                throw SecurityException("Zip entry is outside of the target directory: $fileName")
            }
            if (entry.isDirectory) {
                // A directory entry replaces whatever already sits at that path with an empty
                // directory.
                if (fileDir.exists()) {
                    fileDir.deleteRecursively()
                }
                fileDir.mkdirs()
                continue
            }

            // Parents are created for file entries because an archive need not list its
            // directories first, or at all.
            makeDirs(fileDir.parent)

            val fout = FileOutputStream(dirs)
            while (zis.read(buffer).also { count = it } != -1) {
                fout.write(buffer, 0, count)
            }
            fout.close()
            zis.closeEntry()
        }
    }

    // The result is built from the zip name, e.g. /x/fx.zip gives /x/fx. Whether the archive
    // created that path is not checked.
    return File("$fileNameWithoutExtn/${zipFile.nameWithoutExtension}")
}

/**
 * Waits until finished writing to the file.
 * Throws [FileNotFoundException] if the file stays empty and [TimeoutException] if its size keeps changing.
 * @param timeout waiting time for access to the file, must be positive.
 */
@Throws(FileNotFoundException::class, TimeoutException::class)
suspend fun File.waitAccess(timeout: Long) {
    require(timeout > 0)
    val WRITE_CHECK_DELAY = 500L

    // length() is never negative, so the first read never counts as stable.
    var currentSize = Long.MIN_VALUE
    // Example: a 2000 ms timeout gives 4 attempts, 500 ms apart, so up to 3 size comparisons. Any
    // timeout below 1000 ms ends in TimeoutException without a comparison.
    var attempts = (timeout / WRITE_CHECK_DELAY)
        .toInt()
    while (true) {
        val newSize = length()
        // Two equal reads 500 ms apart end the wait. If both are zero (missing or still empty
        // file), FileNotFoundException is thrown.
        if (newSize == currentSize) {
            if (newSize > 0) return else {
                throw FileNotFoundException("File $absolutePath does not exist!")
            }
        }

        delay(WRITE_CHECK_DELAY)

        if (--attempts <= 0) break
        currentSize = newSize
    }

    throw TimeoutException("Timeout! File = $absolutePath should have been completed!")
}

/**
 * Waits until finished writing to the file without exception
 * @param timeout waiting time for access to the file.
 * @return file or null if timeout occurred of file doesn't exists.
 */
suspend fun File.waitAccessOrNull(timeout: Long): File? = try {
    // A non-positive timeout still throws IllegalArgumentException from require.
    waitAccess(timeout)
    this
} catch (e: FileNotFoundException) {
    // A missing or empty file gives null silently; only timeouts are logged.
    null
} catch (e: TimeoutException) {
    Log.w(TAG, "Timeout while waiting for access to file = $absolutePath")
    null
}

/**
 * Safe write to file that protects from Android API exception. Returns null if the file cannot be written to
 * @param byteArray bytes to write
 */
fun File.writeBytesOrNull(byteArray: ByteArray) = try {
    // Only IOException and ErrnoException become null; anything else propagates.
    writeBytes(byteArray)
    this
} catch (e: IOException) {
    null
} catch (e: ErrnoException) {
    null
}
