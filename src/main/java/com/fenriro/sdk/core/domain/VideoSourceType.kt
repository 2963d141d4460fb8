package com.fenriro.sdk.core.domain

/**
 * Where a video in the session comes from.
 */
enum class VideoSourceType {
    CAMERA,
    PIP,
    GALLERY,
    SLIDESHOW,
    CAMERA_SLIDESHOW;

    /**
     * Whether the camera music track plays under videos of this type: everything made on the
     * camera screen (recordings, picture in picture, photos) is made over the track; gallery
     * media are not.
     */
    fun isTrackApplicable(): Boolean = this == CAMERA || this == PIP || this == CAMERA_SLIDESHOW

    companion object {
        /**
         * Finds the type by its name, ignoring case ("gallery" gives GALLERY). Unknown or empty
         * names give null.
         */
        fun fromName(name: String): VideoSourceType? =
            values().firstOrNull { it.name.equals(name, ignoreCase = true) }
    }
}
