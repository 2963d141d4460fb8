/*
 * Value key whose equality covers the uri, both flags and initialUs.
 */
package com.fenriro.sdk.ve.processing

import android.net.Uri

internal data class CacheKey(
    val uri: Uri,
    val isForVideo: Boolean,
    val isForStart: Boolean,
    val initialUs: Long,
)
