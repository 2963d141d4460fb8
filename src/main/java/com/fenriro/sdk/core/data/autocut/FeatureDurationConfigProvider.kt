package com.fenriro.sdk.core.data.autocut

/**
 * Duration limits of the videos a feature (auto cut) can take.
 */
interface FeatureDurationConfigProvider {

    /**
     * Longest total duration of all videos, in milliseconds.
     */
    val maxTotalVideoDuration: Long

    /**
     * @param videoDurations durations of the chosen videos in milliseconds
     * @param amountOfSlideshows number of chosen pictures, each becomes a slideshow video
     * @return true if everything together fits [maxTotalVideoDuration]
     */
    fun validateDuration(videoDurations: List<Long>, amountOfSlideshows: Int): Boolean
}
