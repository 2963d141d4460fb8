/*
 * Identifies a cache entry by its Uri and whether it is for video.
 */
package com.fenriro.sdk.core.media

import android.net.Uri

/**
 * Data-class equality keeps video and non-video entries for one Uri apart.
 */
internal data class CacheKey(val uri: Uri, val isForVideo: Boolean)
