package com.fenriro.sdk.veui.data.stickers

import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

import okhttp3.ResponseBody

/**
 * Giphy API endpoint
 */
interface GiphyStickerApi {

    /**
     * Trending giphy stickers
     *
     * @param offset Results to skip before returning results.
     * @param rating Maximum rating.
     * @param limit default 50 - Number of results to be returned.
     *
     * @return [StickerResponse]
     */
    @GET("trending")
    suspend fun getTrending(
        @Query("offset") offset: Int,
        @Query("rating") rating: String,
        @Query("limit") limit: Int = DEFAULT_LIMIT
    ): StickerResponse

    /**
     * Search results match the specified query term (q).
     *
     * @param query Search query term or phrase.
     * @param offset Results to skip before returning results.
     * @param rating Maximum rating.
     * @param limit default 50 - Number of results to be returned.
     *
     * @return [StickerResponse]
     */
    @GET("search")
    suspend fun search(
        @Query("q") query: String,
        @Query("offset") offset: Int,
        @Query("rating") rating: String,
        @Query("limit") limit: Int = DEFAULT_LIMIT
    ): StickerResponse

    /**
     * A full URL here is used instead of the stickers endpoint, but the request still goes through
     * the same client, so api_key is appended to it too.
     */
    @GET
    suspend fun downloadStickerFile(@Url fileUrl: String): ResponseBody

    companion object {
        /**
         * The page size sent whenever a caller omits limit.
         */
        const val DEFAULT_LIMIT = 50
    }
}
