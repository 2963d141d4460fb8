/*
 * Callback for accepting a chosen cover Uri or cancelling, which also handles gallery permission
 * requests.
 */
package com.fenriro.sdk.veui.data

import android.net.Uri
import com.fenriro.sdk.core.ui.GalleryPermissionRequestHandler

interface CoverActionCallback : GalleryPermissionRequestHandler {

    fun onCoverNext(coverUri: Uri)

    fun onCoverCancel()
}
