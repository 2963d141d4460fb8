package com.fenriro.sdk.veui.domain

/**
 * One page of stickers and where it lies in all results, when the source tells.
 */
data class StickerBundle(
    val stickers: List<Sticker>,
    val pagination: StickerPaginationResult?
)
