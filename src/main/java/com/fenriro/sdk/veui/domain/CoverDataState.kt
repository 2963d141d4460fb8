package com.fenriro.sdk.veui.domain

import android.net.Uri

/**
 * State of taking the cover picture.
 */
sealed class CoverDataState {
    object Stopped : CoverDataState()
    object Progress : CoverDataState()
    object Failed : CoverDataState()

    /** The cover is ready at [uri]. */
    data class Success(val uri: Uri) : CoverDataState()
}
