package com.fenriro.sdk.veui.domain

/**
 * A page of [count] results starting at [offset] out of [totalCount]; the next page starts at
 * offset + count.
 */
data class StickerPaginationResult(
    val offset: Int,
    val totalCount: Int,
    val count: Int
)
