package com.fenriro.sdk.veui.data

/**
 * Why stickers could not be loaded: no network, the sticker service failed, nothing was found, or
 * (with stickers already shown) the next page could not be loaded.
 */
sealed class StickerLoadingException : Exception() {
    object NoDataSourceConnection : StickerLoadingException()
    object DataSourceUnavailable : StickerLoadingException()
    object NotFound : StickerLoadingException()
    object LoadMore : StickerLoadingException()
}
