package com.fenriro.sdk.core.media.gallery

import android.net.Uri
import com.fenriro.sdk.core.data.MediaValidationResultType

/**
 * A picture or video of the device gallery, or [Empty] for no selection.
 */
sealed class SimpleGalleryResource {
    abstract val sourceUri: Uri
    abstract val displayName: String?
    abstract val albumName: String

    /**
     * Result of checking the file, or null when it was not checked.
     */
    abstract val validationResultType: MediaValidationResultType?
}
