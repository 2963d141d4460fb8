/*
 * Tests GiphyStickerLoader against FakeApi, which records each call as a string and either returns
 * the same two-sticker response or throws a preset exception. The recorded calls show which
 * endpoint the query selects and that the offset and the rating are passed through. The returned
 * StickerBundle shows how DTOs are mapped and filtered, and the last test shows how an API failure
 * is reported.
 */
package com.fenriro.sdk.veui.data.stickers

import com.fenriro.sdk.veui.data.StickerLoadingException
import com.fenriro.sdk.veui.domain.Sticker
import com.fenriro.sdk.veui.domain.StickerBundle
import com.fenriro.sdk.veui.domain.StickerPaginationResult
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import java.io.IOException

/**
 * E6 stickers: a search query is searched, an empty one asks for trending; stickers without both
 * addresses are dropped; service failures become the loader's exceptions.
 */
class GiphyStickerLoaderTest {

    private class FakeApi(private val failure: Exception? = null) : GiphyStickerApi {
        val calls = mutableListOf<String>()

        private fun response(): StickerResponse {
            // A preset failure is thrown from both list endpoints before any response is built.
            failure?.let { throw it }
            // Sticker 2 has no first image data, so only sticker 1 is expected to remain;
            // pagination 0, 7, 2 is expected to map field for field.
            return StickerResponse(
                listOf(
                    StickerGifDTO(
                        "1",
                        StickerGifDTO.Images(StickerGifDTO.GifData("p1"), StickerGifDTO.GifData("o1")),
                        "cat"
                    ),
                    StickerGifDTO("2", StickerGifDTO.Images(null, StickerGifDTO.GifData("o2")), "dog")
                ),
                StickerPaginationDTO(0, 7, 2)
            )
        }

        override suspend fun getTrending(offset: Int, rating: String, limit: Int): StickerResponse {
            calls += "trending $offset $rating"
            return response()
        }

        override suspend fun search(query: String, offset: Int, rating: String, limit: Int): StickerResponse {
            calls += "search $query $offset $rating"
            return response()
        }

        override suspend fun downloadStickerFile(fileUrl: String): ResponseBody = throw IOException()
    }

    @Test
    fun searchFindsStickersWithBothAddresses() = runBlocking {
        val api = FakeApi()

        val bundle = GiphyStickerLoader(api, "g").loadStickers("cat", 0)

        // A non-empty query calls search exactly once, with offset 0 and rating g.
        assertEquals(listOf("search cat 0 g"), api.calls)
        assertEquals(
            StickerBundle(listOf(Sticker("1", "p1", "o1", "cat")), StickerPaginationResult(0, 7, 2)),
            bundle
        )
    }

    @Test
    fun emptyQueryAsksForTrending() = runBlocking {
        val api = FakeApi()

        GiphyStickerLoader(api, "g").loadStickers("", 50)

        // An empty query calls getTrending instead and passes the offset 50 through.
        assertEquals(listOf("trending 50 g"), api.calls)
    }

    @Test
    fun unreachableServiceIsReportedAsUnavailable() = runBlocking {
        // runCatching captures the thrown exception; an IOException from the API must come out as
        // the DataSourceUnavailable object itself, compared by identity.
        val result = runCatching { GiphyStickerLoader(FakeApi(IOException()), "g").loadStickers("cat", 0) }

        assertSame(StickerLoadingException.DataSourceUnavailable, result.exceptionOrNull())
    }
}
