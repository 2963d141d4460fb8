/*
 * Suspending sticker-source contract: loadStickers returns a possibly null bundle for a query and
 * offset, and loadStickerFile downloads a URL into a file; both declare the same three failures.
 */
package com.fenriro.sdk.veui.data

import com.fenriro.sdk.veui.domain.StickerBundle
import java.io.File

interface StickerLoader {
    @Throws(
        StickerLoadingException.DataSourceUnavailable::class,
        StickerLoadingException.NoDataSourceConnection::class,
        StickerLoadingException.NotFound::class
    )
    suspend fun loadStickers(query: String, offset: Int): StickerBundle?

    @Throws(
        StickerLoadingException.DataSourceUnavailable::class,
        StickerLoadingException.NoDataSourceConnection::class,
        StickerLoadingException.NotFound::class
    )
    suspend fun loadStickerFile(destinationFile: File, url: String)
}
