/*
 * Carries the same gallery resource fields plus a Long duration; every value must be supplied,
 * while display name and validation result may be null.
 */
package com.fenriro.sdk.core.media.gallery

import android.net.Uri
import com.fenriro.sdk.core.data.MediaValidationResultType

data class Video(
    override val sourceUri: Uri,
    override val displayName: String?,
    override val albumName: String,
    val duration: Long,
    override val validationResultType: MediaValidationResultType?
) : SimpleGalleryResource()
