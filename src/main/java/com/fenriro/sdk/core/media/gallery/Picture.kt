/*
 * Carries a gallery resource's source Uri, display name, album and validation result; all must be
 * passed, though name and validation may be null.
 */
package com.fenriro.sdk.core.media.gallery

import android.net.Uri
import com.fenriro.sdk.core.data.MediaValidationResultType

data class Picture(
    override val sourceUri: Uri,
    override val displayName: String?,
    override val albumName: String,
    override val validationResultType: MediaValidationResultType?
) : SimpleGalleryResource()
