package com.fenriro.sdk.audiobrowser.domain

/**
 * The two kinds of music library categories.
 */
enum class CategoryType {
    COLLECTION,
    GENRE
}
