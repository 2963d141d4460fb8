/*
 * Turns one still image, given as an in-memory bitmap or as a content Uri, into a short silent
 * slideshow video file and wraps it as VideoDetails for the editor. Both public entry points run
 * inside the class's shared coroutine scope, so cancelCreateVideo can cancel a conversion in
 * progress and then install a fresh scope for later calls. Bitmap input is written to camera
 * storage under a timestamp name and sized from the provider's aspect ratio. Uri input is written
 * to slideshow storage under a name generated from the Uri and sized from the image header and
 * EXIF rotation. Exceptions are turned into a null result.
 */
package com.fenriro.sdk.veui.domain.managers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Size
import androidx.exifinterface.media.ExifInterface
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.ImageToVideoMaker
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.ext.obtainReadFileDescriptor
import com.fenriro.sdk.core.isVerticalOrientation
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.ui.Speed
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.slideshow.SlideShowSource
import com.fenriro.sdk.ve.slideshow.SlideShowTask
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.io.use

internal class StoriesMaker(
    private val sessionHelper: EditorSessionHelper,
    private val editorConfig: EditorConfig,
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val aspectRatioProvider: AspectRatioProvider,
    private val context: Context,
) : ImageToVideoMaker {

    companion object {
        private const val TAG = "StoriesMaker"
        private val DEFAULT_VIDEO_RECORD_SPEED = Speed.X1.value
    }

    /**
     * Mutable because cancelCreateVideo cancels this scope's context, and a cancelled scope cannot
     * run new work, so it must be replaced.
     */
    private var scope = CoroutineScope(CoroutineDispatcherProvider.default)

    private suspend fun makeVideoFileFromPictureBitmap(
        picture: Bitmap,
        video: File,
    ): Unit = withContext(Dispatchers.Default) {
        val optimalResolution = mediaResolutionProvider.provideOptimalSlideShowVideoSize()
        // The bitmap's own size is ignored; the optimal slideshow size is fitted to the provider's
        // current aspect ratio.
        val outputResolution = mediaSizeResolver.resolveSize(
            optimalResolution,
            aspectRatioProvider.provide(),
        )

        SlideShowTask.makeVideo(
            SlideShowTask.Params.create(
                context,
                outputResolution,
                video,
                listOf(
                    SlideShowSource.Picture(
                        bitmap = picture,
                        duration = editorConfig.slideShowSourceVideoDurationMs,
                    )
                ),
                null,
                editorConfig.slideShowFromPhotoAnimationEnabled,
                false,
            )
        )
    }

    private suspend fun makeVideoFileFromPictureUri(
        picture: Uri,
        video: File,
    ) {
        context.obtainReadFileDescriptor(picture)?.use {
            val ops = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            // With inJustDecodeBounds only the header is read and no pixels are allocated;
            // outWidth and outHeight stay -1 when it cannot be parsed.
            BitmapFactory.decodeFileDescriptor(it.fileDescriptor, null, ops)
            // Returning here writes no file, so createFromUri's exists check then yields null.
            if (ops.outHeight == -1 || ops.outWidth == -1) {
                // failed to read size from header
                return
            }

            // A second descriptor is opened because the first was already read by the header
            // decode; if it cannot be opened, orientation stays null and is treated as unrotated.
            var orientation: Int? = null
            // Try read orientation from EXIF in order handle source's rotation
            context.obtainReadFileDescriptor(picture)?.use { descriptor ->
                orientation = ExifInterface(descriptor.fileDescriptor).rotationDegrees
            }
            // Example: a 3001x2000 header with 90 degrees EXIF rotation gives width 2000 and
            // height 3002.
            val (sourceWidth, sourceHeight) = when {
                orientation == 90 || orientation == 270 -> // 90,270 means image was rotated and we need swap w and h to 'restore' original image format(landscape/portrait)
                    toEven(ops.outHeight) to toEven(ops.outWidth)
                else -> toEven(ops.outWidth) to toEven(ops.outHeight)
            }
            val aspectRatio = AspectRatio(sourceWidth.toDouble() / sourceHeight)
            val optimalResolution = mediaResolutionProvider.provideOptimalSlideShowVideoSize()

            // Downscale only when the source is larger than the optimal size: a vertical image
            // whose width exceeds it, or any image whose height exceeds it; e.g. 600x400 against
            // 1080 keeps 600x400.
            val outputResolution = when {
                (aspectRatio.isVerticalOrientation && sourceWidth > optimalResolution.size)
                        || sourceHeight > optimalResolution.size -> {
                    mediaSizeResolver.resolveSize(optimalResolution, aspectRatio)
                }

                else -> Size(sourceWidth, sourceHeight)
            }


            SlideShowTask.makeVideo(
                SlideShowTask.Params.create(
                    context,
                    outputResolution,
                    video,
                    listOf(
                        SlideShowSource.File(
                            uri = picture,
                            duration = editorConfig.slideShowSourceVideoDurationMs,
                        )
                    ),
                    null,
                    editorConfig.slideShowFromGalleryAnimationEnabled,
                    false,
                )
            )
        }
    }

    /**
     * Rounds odd sizes up by one, e.g. 3001 becomes 3002, keeping frame dimensions even as YUV
     * 4:2:0 video needs; even values pass through unchanged.
     */
    private fun toEven(value: Int): Int = if (value % 2 == 1) {
        value + 1
    } else {
        value
    }

    override fun cancelCreateVideo() {
        // Cancels work started through createFromBitmap or createFromUri, then replaces the scope
        // so later calls are not cancelled immediately.
        scope.coroutineContext.cancel()
        scope = CoroutineScope(CoroutineDispatcherProvider.default)
    }

    override suspend fun createFromBitmap(
        picture: Bitmap,
    ): VideoDetails? = withContext(scope.coroutineContext) {
        // Any exception while building the path or encoding becomes a null file rather than
        // propagating.
        val destinationVideoFile = try {
            val file = File(
                sessionHelper.cameraStorage,
                sessionHelper.generateTimestampFileName(),
            )

            makeVideoFileFromPictureBitmap(picture, file)
            // Unlike createFromUri, the file is returned without checking that it exists.
            file
        } catch (e: Exception) {
            null
        }

        // Duration comes from config rather than the encoded file, with normal speed and no audio.
        destinationVideoFile?.let {
            VideoRecordRange(
                durationMs = editorConfig.slideShowSourceVideoDurationMs,
                speed = DEFAULT_VIDEO_RECORD_SPEED,
                sourceUri = Uri.fromFile(File(it.absolutePath)),
                type = VideoSourceType.CAMERA_SLIDESHOW,
                containsAudio = false,
            )
        }
    }

    override suspend fun createFromUri(
        picture: Uri,
    ): VideoDetails? = withContext(scope.coroutineContext) {
        val destinationVideoFile = try {
            val file = File(
                sessionHelper.slideshowStorage,
                sessionHelper.generateHashcodeFileName(picture),
            )

            makeVideoFileFromPictureUri(picture, file)
            // Catches the silent early returns in makeVideoFileFromPictureUri, when the descriptor
            // is null or the header unreadable, which leave no file behind.
            file.takeIf { it.exists() }
        } catch (e: Exception) {
            null
        }

        destinationVideoFile?.let {
            // Same wrapping as for bitmaps, but tagged SLIDESHOW instead of CAMERA_SLIDESHOW.
            VideoRecordRange(
                durationMs = editorConfig.slideShowSourceVideoDurationMs,
                speed = DEFAULT_VIDEO_RECORD_SPEED,
                sourceUri = Uri.fromFile(File(it.absolutePath)),
                type = VideoSourceType.SLIDESHOW,
                containsAudio = false,
            )
        }
    }
}
