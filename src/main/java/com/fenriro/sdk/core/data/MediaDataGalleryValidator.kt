package com.fenriro.sdk.core.data

import android.net.Uri

/**
 * Checks that a gallery file can be used by the SDK.
 */
interface MediaDataGalleryValidator {
    fun getValidationResult(uri: Uri): MediaValidationResultType
}
