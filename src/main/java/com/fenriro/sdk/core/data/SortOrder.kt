package com.fenriro.sdk.core.data

/**
 * Order of a track list. The name of a constant is its SQL keyword ("DESC"); NONE means no
 * ordering.
 */
enum class SortOrder {
    DESC,
    NONE
}
