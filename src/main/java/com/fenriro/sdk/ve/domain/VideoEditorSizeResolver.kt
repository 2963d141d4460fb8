package com.fenriro.sdk.ve.domain

import android.util.Size
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.domain.AspectRatioProvider

/**
 * Sizes of the editor's video. An aspect ratio that gives no frame (0, negative, not finite, as
 * for a session whose clips could not be read) is replaced by the editor's own aspect ratio.
 */
class VideoEditorSizeResolver(
    private val aspectRatioProvider: AspectRatioProvider
) : MediaSizeResolver {

    private val resolver = MediaSizeResolver.MediaSizeResolverImpl()

    override fun resolveSize(exact: VideoResolution.Exact, aspectRatio: AspectRatio): Size {
        val aspect = if (aspectRatio.aspect > 0.0 && aspectRatio.aspect.isFinite()) {
            aspectRatio
        } else {
            aspectRatioProvider.provide()
        }
        return resolver.resolveSize(exact, aspect)
    }

    override fun resolveResolution(exact: VideoResolution.Exact): VideoResolution.Exact =
        resolver.resolveResolution(exact)
}
