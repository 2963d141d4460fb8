package com.fenriro.sdk.core.data

/**
 * Result of checking a media file picked from the gallery.
 */
enum class MediaValidationResultType {
    VALID_FILE,

    /**
     * The file is readable, but its format or size can not be handled.
     */
    UNSUPPORTED_FORMAT,

    /**
     * The file can not be read.
     */
    BROKEN_FILE
}
