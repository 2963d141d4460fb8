package com.fenriro.sdk.cameraui.data

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Picture-in-picture start of the camera: the video recorded beside the camera and whether the
 * layout settings open at once.
 */
@Parcelize
data class PipConfig(
    val video: Uri = Uri.EMPTY,
    val openPipSettings: Boolean = false
) : Parcelable
