package com.fenriro.sdk.core.data

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.core.SupportedMediaResourceType

/**
 * Validates any gallery file with the validator of its kind: videos with
 * [videoDataGalleryValidator], pictures with [imageDataGalleryValidator]. The kind comes from the
 * MIME type the content resolver reports, or from the file extension.
 */
class MediaDataGalleryValidationWrapper(
    private val appContext: Context,
    private val videoDataGalleryValidator: MediaDataGalleryValidator,
    private val imageDataGalleryValidator: MediaDataGalleryValidator
) {

    fun validate(uri: Uri): MediaValidationResultType =
        when (typeOf(uri)) {
            SupportedMediaResourceType.VIDEO -> videoDataGalleryValidator.getValidationResult(uri)
            SupportedMediaResourceType.PICTURE -> imageDataGalleryValidator.getValidationResult(uri)
            else -> MediaValidationResultType.UNSUPPORTED_FORMAT
        }

    private fun typeOf(uri: Uri): SupportedMediaResourceType {
        val byMime = appContext.contentResolver.getType(uri)
            ?.let { SupportedMediaResourceType.findTypeByMimeType(it) }
            ?: SupportedMediaResourceType.UNKNOWN
        return if (byMime != SupportedMediaResourceType.UNKNOWN) {
            byMime
        } else {
            SupportedMediaResourceType.findType(uri.lastPathSegment.orEmpty())
        }
    }
}
