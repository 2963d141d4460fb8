/*
 * Fetches sticker pages and sticker files through GiphyStickerApi. An empty query selects trending
 * stickers and any other query a search, both sent with the offset and the rating given at
 * construction. Responses become StickerBundle values. Every call passes through performApiCall,
 * so network, I/O and HTTP failures reach callers as StickerLoadingException cases.
 */
package com.fenriro.sdk.veui.data.stickers

import com.fenriro.sdk.core.exception.VideoEditorNetworkUnavailableException
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.StickerLoadingException
import com.fenriro.sdk.veui.domain.Sticker
import com.fenriro.sdk.veui.domain.StickerBundle
import com.fenriro.sdk.veui.domain.StickerPaginationResult
import retrofit2.HttpException
import java.io.File
import java.io.IOException

internal class GiphyStickerLoader(
    private val apiGiphy: GiphyStickerApi,
    private val giphyRating: String
) : StickerLoader {

    override suspend fun loadStickers(query: String, offset: Int): StickerBundle =
        performApiCall {
            if (query.isEmpty()) {
                apiGiphy.getTrending(offset, giphyRating)
            } else {
                apiGiphy.search(query, offset, giphyRating)
            }
        }.toEditorData()

    override suspend fun loadStickerFile(
        destinationFile: File,
        url: String
    ) {
        val responseData = performApiCall {
            apiGiphy.downloadStickerFile(url)
        }
        // The byte copy is wrapped too, so a failure while writing destinationFile surfaces as
        // DataSourceUnavailable, the same as a read failure.
        performApiCall {
            responseData
                .bytes()
                .inputStream()
                .copyTo(destinationFile.outputStream())
        }
    }

    /**
     * Being inline lets the lambda call suspend API methods from the suspending callers. Catch
     * clauses are tried in order, so the network-unavailable case is matched before the general
     * IOException one.
     */
    private inline fun <T> performApiCall(call: () -> T): T = try {
        call()
    } catch (e: VideoEditorNetworkUnavailableException) {
        throw StickerLoadingException.NoDataSourceConnection
    } catch (e: IOException) {
        throw StickerLoadingException.DataSourceUnavailable
    } catch (e: HttpException) {
        throw StickerLoadingException.NotFound
    }

    private fun StickerResponse.toEditorData(): StickerBundle {
        return StickerBundle(
            data.mapNotNull { it.toEditorSticker() },
            pagination?.toEditorStickerPagination()
        )
    }

    /**
     * Entries missing either url are dropped by mapNotNull in toEditorData. For example, three
     * entries where one lacks an original url yield a bundle of two stickers.
     */
    private fun StickerGifDTO.toEditorSticker(): Sticker? {
        val previewUrl = images.preview?.url
        val fullUrl = images.original?.url
        return if (previewUrl == null || fullUrl == null) {
            null
        } else {
            Sticker(
                id,
                previewUrl,
                fullUrl,
                title
            )
        }
    }

    private fun StickerPaginationDTO.toEditorStickerPagination(): StickerPaginationResult =
        StickerPaginationResult(
            offset,
            totalCount,
            returnedCount
        )
}
