package com.fenriro.sdk.cameraui.data

import android.util.Size
import com.fenriro.sdk.cameraui.domain.PipLayoutSettings

/**
 * The picture-in-picture layouts offered for a render size, placed below [insetsOffset] pixels
 * of system bars.
 */
interface PipLayoutProvider {
    fun provide(insetsOffset: Int, screenSize: Size): List<PipLayoutSettings>
}
