package com.fenriro.sdk.core.pip.params

import android.graphics.Rect
import android.util.Size

/**
 * Layout of the picture-in-picture output: the sources in drawing order, later ones on top.
 */
data class PiPParamsComposition(
    val params: List<PiPParamsSource>
) {

    companion object {
        /**
         * Only the camera, filling the whole frame.
         */
        @JvmField
        val DEFAULT = PiPParamsComposition(
            listOf(
                PiPParamsSource(PiPParamsSourceType.CAMERA) { destSize: Size, _: Size ->
                    PiPParamsSourceDrawData(Rect(0, 0, destSize.width, destSize.height), null)
                }
            )
        )
    }
}
