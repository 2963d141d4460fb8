/*
 * Decides whether a gallery video can be used by mapping each Uri to valid, unsupported or broken.
 * getValidationResult caches one result per Uri. validateVideo opens an FFmpegMediaExtractor,
 * reads the MIME type and size through getVideoInfo, and asks ExoPlayer's MediaCodecUtil for a
 * decoder. Decoder answers are cached separately by MIME type and size, so files that share both
 * reuse one query.
 */
package com.fenriro.sdk.ve.media

import android.content.Context
import android.media.MediaFormat
import android.net.Uri
import android.util.Log
import android.util.Size
import com.fenriro.sdk.core.SupportedMediaResourceType
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import java.io.IOException

/**
 * Validate media files. Checks that a video file can be read and has a decoder for its format and size.
 */
class VideoGalleryResourceValidator(
    private val context: Context,
) : MediaDataGalleryValidator {

    /**
     * Stores every outcome from validateVideo, including broken and unsupported ones, so a later
     * call for the same Uri returns the stored result without reopening the file.
     */
    private val validationResults = linkedMapOf<Uri, MediaValidationResultType>()
    private val videoInfoValidationResults = linkedMapOf<VideoInfo, MediaValidationResultType>()

    /**
     * Description of video source. Used for caching codec check.
     */
    private data class VideoInfo(val mimeType: String, val size: Size)

    override fun getValidationResult(uri: Uri): MediaValidationResultType {
        val result: MediaValidationResultType = when (uri) {
            // Uri.EMPTY is rejected up front and never enters the cache.
            Uri.EMPTY -> MediaValidationResultType.UNSUPPORTED_FORMAT
            else -> validationResults.getOrPut(uri) { validateVideo(uri) }
        }
        return result
    }

    /**
     * Checks that video file can be played.
     */
    private fun validateVideo(uri: Uri): MediaValidationResultType {
        val extractor = FFmpegMediaExtractor.getInstance(context, uri, true)

        try {
            // A null extractor becomes an IOException, so the catch below reports it as
            // BROKEN_FILE.
            if (extractor == null) throw IOException("Failed to instantiate extractor")

            val info = getVideoInfo(extractor)
            // Only MIME types that map to VIDEO go on to the decoder check; a missing MIME or a
            // non-video type ends as UNSUPPORTED_FORMAT.
            return if (info != null && SupportedMediaResourceType.findTypeByMimeType(info.mimeType) == SupportedMediaResourceType.VIDEO) {
                videoInfoValidationResults.getOrPut(info) {
                    val decoderInfo = MediaCodecUtil.getDecoderInfo(
                        info.mimeType,
                        false,
                        false
                    )

                    // A frame rate of -1.0 leaves the rate unchecked, so only width and height are
                    // tested against the decoder's capabilities; a null decoder also counts as
                    // unsupported.
                    if (decoderInfo?.isVideoSizeAndRateSupportedV21(info.size.width, info.size.height, -1.0) == true) {
                        MediaValidationResultType.VALID_FILE
                    } else {
                        Log.w(TAG, "Media = $uri is not supported: no decoder")
                        MediaValidationResultType.UNSUPPORTED_FORMAT
                    }

                }
            } else {
                Log.w(TAG, "Media = $uri is not supported: no info")
                MediaValidationResultType.UNSUPPORTED_FORMAT
            }
        } catch (e: IOException) {
            Log.w(TAG, "Media = $uri is broken", e)
            return MediaValidationResultType.BROKEN_FILE
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "Media = $uri is broken", e)
            return MediaValidationResultType.BROKEN_FILE
        } catch (e: MediaCodecUtil.DecoderQueryException) {
            Log.w(TAG, "Media = $uri is not supported: DecoderQueryException", e)
            return MediaValidationResultType.UNSUPPORTED_FORMAT
        } catch (e: ClassCastException) {
            Log.w(TAG, "Media = $uri is broken", e)
            return MediaValidationResultType.BROKEN_FILE
        } finally {
            // Runs on every return and caught exception, including the return from inside
            // getOrPut.
            extractor?.release()
        }
    }

    private fun getVideoInfo(
        extractor: FFmpegMediaExtractor,
    ): VideoInfo? {
        val trackFormat = extractor.trackFormat
        // With no MIME type there is nothing to look up, so null is returned and the caller
        // reports UNSUPPORTED_FORMAT; width and height have no such fallback.
        val mime = trackFormat.getString(MediaFormat.KEY_MIME) ?: return null
        val width = trackFormat.getInteger(MediaFormat.KEY_WIDTH)
        val height = trackFormat.getInteger(MediaFormat.KEY_HEIGHT)

        return VideoInfo(mime, Size(width, height))
    }

    private companion object {
        const val TAG = "MediaGalleryValidator"
    }
}
