package com.fenriro.sdk.veui.ui.sharing

import android.net.Uri

/**
 * Input for SharingContract; dataUri is always sent with MIME type video/mp4.
 */
class SharingData(
    /**
     * action name
     */
    val action: String,
    /**
     * URI of the exported video file.
     */
    val dataUri: Uri,
    /**
     * App id passed to the sharing target as the Facebook application id
     */
    val appId: String? = null
)
