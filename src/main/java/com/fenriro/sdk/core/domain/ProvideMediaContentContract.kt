package com.fenriro.sdk.core.domain

import android.os.Bundle
import androidx.core.os.bundleOf
import com.fenriro.sdk.core.media.MediaType

/**
 * Extras of a media content request: which media the user may pick and how many.
 */
object ProvideMediaContentContract {

    private const val KEY_MODE = "EXTRA_OPEN_GALLERY_MODE"
    private const val KEY_TYPES = "EXTRA_MEDIA_CONTENT_TYPES"
    private const val KEY_MAX_COUNT = "EXTRA_MAX_SELECTED_COUNT"
    private const val KEY_MIN_COUNT = "EXTRA_MIN_SELECTED_COUNT"
    private const val KEY_VIDEO_MIME_TYPES = "EXTRA_ALLOWED_VIDEO_MIME_TYPES"

    private const val DEFAULT_MIN_COUNT = 1

    /**
     * Parameters read back from the extras.
     *
     * @param types media types the user may pick
     * @param allowedVideoMimeTypes video formats accepted, empty means any
     */
    data class Params(
        val mode: OpenGalleryMode,
        val types: List<MediaType>,
        val maxCount: Int,
        val minCount: Int,
        val allowedVideoMimeTypes: Set<String>
    )

    fun createBundle(
        mode: OpenGalleryMode,
        mediaContentTypes: List<MediaType>,
        maxSelectedCount: Int,
        allowedVideoMimeTypes: Set<String>
    ): Bundle = bundleOf(
        KEY_MODE to mode.name,
        KEY_TYPES to ArrayList(mediaContentTypes.map { it.name }),
        KEY_MAX_COUNT to maxSelectedCount,
        KEY_MIN_COUNT to DEFAULT_MIN_COUNT,
        KEY_VIDEO_MIME_TYPES to ArrayList(allowedVideoMimeTypes)
    )

    /**
     * Request for any media type in any format.
     */
    fun createBundle(
        openGalleryMode: OpenGalleryMode,
        maxSelectedMediaCount: Int
    ): Bundle = createBundle(
        mode = openGalleryMode,
        mediaContentTypes = MediaType.values().toList(),
        maxSelectedCount = maxSelectedMediaCount,
        allowedVideoMimeTypes = emptySet()
    )

    /**
     * @return the parameters, or null if [bundle] was not made by [createBundle]
     */
    fun obtainParams(bundle: Bundle): Params? {
        val mode = bundle.getString(KEY_MODE)
            ?.let { name -> OpenGalleryMode.values().firstOrNull { it.name == name } }
            ?: return null
        val types = bundle.getStringArrayList(KEY_TYPES)
            ?.mapNotNull { name -> MediaType.values().firstOrNull { it.name == name } }
            ?: return null
        return Params(
            mode = mode,
            types = types,
            maxCount = bundle.getInt(KEY_MAX_COUNT, Int.MAX_VALUE),
            minCount = bundle.getInt(KEY_MIN_COUNT, DEFAULT_MIN_COUNT),
            allowedVideoMimeTypes = bundle.getStringArrayList(KEY_VIDEO_MIME_TYPES)?.toSet() ?: emptySet()
        )
    }
}
