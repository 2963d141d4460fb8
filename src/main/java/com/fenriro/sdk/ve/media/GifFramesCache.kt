package com.fenriro.sdk.ve.media

import android.net.Uri
import com.fenriro.sdk.core.CacheRegistry
import java.nio.ByteBuffer

/** Decoded GIF frames (RGBA pixels) kept across effect renderers. */
interface GifFramesCache : CacheRegistry.Element<GifFramesCache.CacheKey, ByteBuffer> {

    data class CacheKey(val uri: Uri, val frameIndex: Int)

    /** Drops the frames of one GIF. */
    fun evict(uri: Uri)
}
