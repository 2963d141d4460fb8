package com.fenriro.sdk.core.data

import android.net.Uri
import com.fenriro.sdk.core.domain.OpenGalleryMode

/**
 * Receives the media picked in the gallery.
 */
interface OnGalleryResultHandler {

    /**
     * @param mode the flow the gallery was opened for
     * @param uris the picked media, empty when the user left without picking
     */
    fun handleGalleryResult(mode: OpenGalleryMode, uris: List<Uri>)
}
