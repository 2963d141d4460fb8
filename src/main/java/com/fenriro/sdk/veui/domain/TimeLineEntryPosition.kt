package com.fenriro.sdk.veui.domain

import androidx.annotation.ColorInt

/**
 * A coloured span on the editor's effects timeline, from [startCoefficient] to [endCoefficient]
 * as fractions of the whole video (0.2..0.5 is 2000..5000 ms of 10000 ms).
 */
data class TimeLineEntryPosition(
    val startCoefficient: Float,
    val endCoefficient: Float,
    @ColorInt val color: Int
)
