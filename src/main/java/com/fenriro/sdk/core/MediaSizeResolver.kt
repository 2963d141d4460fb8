package com.fenriro.sdk.core

import android.util.Size
import kotlin.math.roundToInt

/**
 * Turns a resolution and an aspect ratio into the pixel size of a video frame.
 */
interface MediaSizeResolver {

    /**
     * The shorter side of the result is [exact] size, the longer side follows [aspectRatio]. Both
     * sides are even, as video encoders require.
     */
    fun resolveSize(exact: VideoResolution.Exact, aspectRatio: AspectRatio): Size

    /**
     * Resolution to use for the requested one.
     */
    fun resolveResolution(exact: VideoResolution.Exact): VideoResolution.Exact

    /**
     * Default resolver: keeps the requested resolution and derives the size from the aspect
     * ratio. An aspect ratio below 1.0 gives a vertical frame (width is the shorter side).
     */
    class MediaSizeResolverImpl : MediaSizeResolver {

        override fun resolveSize(exact: VideoResolution.Exact, aspectRatio: AspectRatio): Size {
            val shorter = exact.size
            return if (aspectRatio.isVerticalOrientation) {
                // e.g. 1080 at 9/16 gives 1080x1920
                Size(shorter.toEven(), (shorter / aspectRatio.aspect).roundToInt().toEven())
            } else {
                // e.g. 720 at 16/9 gives 1280x720; 1.0 gives a square
                Size((shorter * aspectRatio.aspect).roundToInt().toEven(), shorter.toEven())
            }
        }

        override fun resolveResolution(exact: VideoResolution.Exact): VideoResolution.Exact = exact

        /**
         * Rounds half-way values up to the next even number (1081 gives 1082).
         */
        private fun Int.toEven(): Int = if (this % 2 == 0) this else this + 1
    }
}
