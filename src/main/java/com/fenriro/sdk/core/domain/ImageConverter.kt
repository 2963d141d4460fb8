/*
 * Turns an image at a content Uri into a downscaled, upright JPEG in the app cache directory and
 * returns its file Uri. The target size comes from MediaSizeResolver, using the optimal preview
 * size and the current aspect ratio. calculateScaleMultiplier sets decodePicture's sample size,
 * and the source is opened twice, once for pixels and once for EXIF. The result is Uri.EMPTY if
 * the source can't be opened or the write fails, and the original Uri if decoding yields no
 * bitmap.
 */
package com.fenriro.sdk.core.domain

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.exifinterface.media.ExifInterface
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.ext.obtainReadFileDescriptor
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Internal class for scaling a supplied image down to the optimal SDK-suitable size.
 * The image is also rotated according to its EXIF orientation.
 */
internal class ImageConverter(
    private val context: Context,
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val aspectRatioProvider: AspectRatioProvider
) {

    /**
     * Example: source 4000x3000 with required 1280x720 gives halves 2000x1500. At 1 both halves
     * fit, so it becomes 2; 1000 < 1280 then stops it at 2. Decoding then gives about 2000x1500,
     * still no smaller than required. A source already within the required size returns 1.
     */
    private fun calculateScaleMultiplier(sourceWidth: Int, sourceHeight: Int, requiredWidth: Int, requiredHeight: Int): Int {
        var inSampleSize = 1

        // Largest power of two that keeps both sides at least the required size
        if (sourceHeight > requiredHeight || sourceWidth > requiredWidth) {
            val halfWidth = sourceWidth / 2
            val halfHeight = sourceHeight / 2

            while ((halfHeight / inSampleSize) >= requiredHeight && (halfWidth / inSampleSize) >= requiredWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    /**
     * One Options object serves two passes: the bounds-only pass fills outWidth and outHeight,
     * then the full pass decodes pixels with the computed inSampleSize.
     */
    private fun decodePicture(descriptor: ParcelFileDescriptor, requiredWidth: Int, requiredHeight: Int): Bitmap? {
        return BitmapFactory.Options()
            .apply {
                inJustDecodeBounds = true
                BitmapFactory.decodeFileDescriptor(descriptor.fileDescriptor, null, this)
                inSampleSize = calculateScaleMultiplier(
                    sourceWidth = outWidth,
                    sourceHeight = outHeight,
                    requiredWidth = requiredWidth,
                    requiredHeight = requiredHeight
                )
                inJustDecodeBounds = false
            }.let { options ->
                BitmapFactory.decodeFileDescriptor(descriptor.fileDescriptor, null, options)
            }
    }

    fun convert(sourceUri: Uri): Uri {
        // nanoTime keeps file names distinct between calls.
        val tempFile = File(context.cacheDir, "${System.nanoTime()}.jpg")
        tempFile.createNewFile()

        val optimalSize = mediaSizeResolver.resolveSize(
            exact = mediaResolutionProvider.provideOptimalCameraPreviewSize(),
            aspectRatio = aspectRatioProvider.provide()
        )

        val descriptor = context.obtainReadFileDescriptor(sourceUri) ?: return Uri.EMPTY
        // use closes this descriptor after decoding, so reading EXIF needs a fresh one below.
        val sourceBitmap = descriptor
            .use { decodePicture(it, requiredWidth = optimalSize.width, requiredHeight = optimalSize.height) }
            ?: return sourceUri

        // Image orientation is taken from the EXIF details
        val rotation = context.obtainReadFileDescriptor(sourceUri)
            ?.use { ExifInterface(it.fileDescriptor).rotationDegrees } ?: 0
        // The rotation makes a rotated copy, so 90 or 270 degrees swaps width and height.
        val bitmap = if (rotation != 0) {
            val matrix = Matrix()
            matrix.preRotate(rotation.toFloat())
            Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.width, sourceBitmap.height, matrix, false)
        } else {
            sourceBitmap
        }

        // JPEG quality is 100; on IOException the partly written file is deleted and Uri.EMPTY is
        // returned.
        return try {
            FileOutputStream(tempFile).use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            }
            Uri.fromFile(tempFile)
        } catch (exception: IOException) {
            tempFile.delete()
            Uri.EMPTY
        }
    }
}
