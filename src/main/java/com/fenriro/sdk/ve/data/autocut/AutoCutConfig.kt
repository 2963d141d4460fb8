/*
 * Holds the two URLs used to fetch auto-cut audio data and track lists.
 */
package com.fenriro.sdk.ve.data.autocut

class AutoCutConfig(
    val audioDataUrl: String,
    val audioTracksUrl: String
) {

    /**
     * This is true only when both URLs are empty, so one set URL is enough to count as configured.
     */
    fun isEmpty() = audioDataUrl.isEmpty() && audioTracksUrl.isEmpty()
}
