package com.fenriro.sdk.core

/**
 * Optimal and Original carry no size, so callers must handle them apart from Exact.
 */
sealed interface VideoResolution {

    /**
     * Specific VideoResolution.
     */
    enum class Exact(
        /**
         * @return The first parameter of video resolution, usually
         * smaller one (e.g. for the 1920x1080 it will be 1080)
         */
        val size: Int,

        /**
         * @return The maximum bitrate value of the current resolution in bits per second.
         */
        val bitrateBps: Int,
    ) : VideoResolution {

        /**
         * Bitrates are multiples of 1024, e.g. VGA240 is 1000 x 1024 bps and FHD is 5800 x 1024
         * bps.
         */
        VGA240(240, 1024000), VGA360(360, 1228800), VGA480(480, 2048000), QHD540(
            540, 2457600
        ),
        HD(720, 3686400),
        FHD(1080, 5939200), QHD(1440, 10485760), UHD(2160, 20971520),

    }

    /**
     * Resolution that could be considered as optimal and not being
     * specific value/constant.
     */
    object Optimal : VideoResolution

    /**
     * Original video resolution.
     */
    object Original : VideoResolution
}
