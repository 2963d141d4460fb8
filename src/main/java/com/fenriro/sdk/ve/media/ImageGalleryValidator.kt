/*
 * Checks a gallery URI in two steps. The content type comes from the resolver's MIME type, or else
 * from the last path segment. Anything but PICTURE is rejected, and then only the image bounds are
 * decoded, to tell a readable picture from a broken one.
 */
package com.fenriro.sdk.ve.media

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import com.fenriro.sdk.core.SupportedMediaResourceType
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.MediaValidationResultType
import java.io.IOException

/**
 * Validates pictures picked from the gallery: the file must be a picture type the SDK takes and
 * its bounds must decode.
 */
class ImageGalleryValidator(private val context: Context) : MediaDataGalleryValidator {

    override fun getValidationResult(uri: Uri): MediaValidationResultType {
        // An empty URI is rejected before any lookup.
        if (uri == Uri.EMPTY) return MediaValidationResultType.UNSUPPORTED_FORMAT
        val mimeType = context.contentResolver.getType(uri)
        val type = if (mimeType != null) {
            SupportedMediaResourceType.findTypeByMimeType(mimeType)
        } else {
            SupportedMediaResourceType.findType(uri.lastPathSegment.orEmpty())
        }
        if (type != SupportedMediaResourceType.PICTURE) return MediaValidationResultType.UNSUPPORTED_FORMAT
        // inJustDecodeBounds fills only outWidth and outHeight, with no pixel allocation.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        return try {
            // A stream that opens as null or fails to decode leaves the sizes non-positive, which
            // gives BROKEN_FILE.
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
            if (options.outWidth > 0 && options.outHeight > 0) {
                MediaValidationResultType.VALID_FILE
            } else {
                MediaValidationResultType.BROKEN_FILE
            }
        } catch (e: IOException) {
            MediaValidationResultType.BROKEN_FILE
        }
    }
}
