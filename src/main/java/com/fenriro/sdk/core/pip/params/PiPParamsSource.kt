package com.fenriro.sdk.core.pip.params

import android.util.Size

/**
 * One input of a composition and how to lay it out.
 *
 * @param drawData computes the placement from the output size and the source video size; null
 * when it cannot be placed yet
 */
data class PiPParamsSource(
    val type: PiPParamsSourceType,
    val drawData: (destSize: Size, sourceSize: Size) -> PiPParamsSourceDrawData?
)
