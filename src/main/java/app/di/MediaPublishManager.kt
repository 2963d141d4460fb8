/*
 * Copies an exported video file into shared storage so other apps can see it, all on the injected
 * dispatcher. On Android Q and newer it inserts a pending MediaStore video row under
 * Movies/albumName, streams the file into that row, then clears the pending flag. On older
 * versions it copies the file into the public Movies/albumName directory and asks the media
 * scanner to index the copy. An IOException while copying is logged, not rethrown, so the caller
 * gets no failure signal.
 */
package app.di

import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import com.fenriro.sdk.core.ext.getMimeTypeByContentResolver
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.export.data.ExportedVideo
import com.fenriro.sdk.export.data.PublishManager
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class MediaPublishManager(
    private val context: Context,
    private val albumName: String,
    private val mediaFileNameHelper: MediaFileNameHelper,
    private val dispatcher: CoroutineDispatcher
) : PublishManager {

    override suspend fun publish(video: ExportedVideo) = withContext(dispatcher) {
        val filePath = video.sourceUri.path

        // Only a URI with a path can be published, since the file is opened by that path;
        // otherwise the call returns without doing anything.
        if (filePath.isNullOrEmpty()) {
            return@withContext
        }

        // The current time in milliseconds is appended straight after the prefix with no
        // separator, so each call produces a new name and nothing already stored is overwritten.
        val displayName = "Selfshot_Video" + System.currentTimeMillis() + ".mp4"
        val mimeType = video.sourceUri.getMimeTypeByContentResolver(context)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
                put(MediaStore.MediaColumns.TITLE, displayName)
                put(MediaStore.MediaColumns.ALBUM, albumName)
                put(MediaStore.MediaColumns.DURATION, video.durationMs.toInt())
                put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_MOVIES + "/" + albumName
                )
                // The row starts as pending so other apps do not read a half-written video; the
                // flag is reset to 0 only after the copy succeeds.
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }

            val resolver = context.contentResolver
            val insertUri =
                resolver.insert(
                    MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                    values
                )

            // A null insert result means no row was created, and nothing is written.
            if (insertUri != null) {
                val file = File(filePath)
                try {
                    val outputStream = resolver.openOutputStream(insertUri)
                    if (outputStream != null) {
                        FileInputStream(file).copyStreams(outputStream)
                        // Clearing the values first makes the update change only the pending flag
                        // and leaves the other columns as inserted.
                        values.clear()
                        values.put(MediaStore.Images.Media.IS_PENDING, 0)
                        resolver.update(insertUri, values, null, null)
                    }
                } catch (e: IOException) {
                    Log.w(LOG_TAG, e)
                }
            }

        } else {
            val moviesDir =
                File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).toString() + "/" + albumName)
            // Copying is attempted only if the album folder already exists or could be created.
            if (moviesDir.exists() || moviesDir.mkdirs()) {
                val source = File(filePath)
                val destination = File(moviesDir, displayName)
                try {
                    FileInputStream(source).copyStreams(FileOutputStream(destination))
                } catch (exception: IOException) {
                    Log.w(LOG_TAG, exception)
                    // The partly written copy is removed, and returning here skips the media scan.
                    destination.delete()
                    return@withContext
                }
                // Nothing to do once the scan completes
                MediaScannerConnection.scanFile(context, arrayOf(destination.toString()),
                    arrayOf(mimeType)
                ) { _, _ -> }
            }
        }
    }

    /**
     * Both streams are closed by use, even when copyTo throws.
     */
    private fun InputStream.copyStreams(output: OutputStream) {
        use { input ->
            output.use {
                input.copyTo(it)
            }
        }
    }

    companion object {
        private const val LOG_TAG = "ExternalPublishManager"
    }
}
