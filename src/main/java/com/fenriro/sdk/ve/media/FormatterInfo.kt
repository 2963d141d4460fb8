package com.fenriro.sdk.ve.media

import android.os.ParcelUuid
import com.fenriro.sdk.core.domain.Rational

/**
 * One filter of a track's formatter: [filterGraph] applies from [startSec] to [endSec] of the
 * track (its own time, from its start).
 */
internal data class FormatterInfo(
    val uuid: ParcelUuid,
    val startSec: Rational,
    val endSec: Rational,
    val filterGraph: String,
)
