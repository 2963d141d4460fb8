package com.fenriro.sdk.core.media

/**
 * Kinds of gallery media the user can pick.
 */
enum class MediaType {
    Video,
    Image
}
