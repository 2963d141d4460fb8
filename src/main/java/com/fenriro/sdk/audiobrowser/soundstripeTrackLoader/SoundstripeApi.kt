/*
 * Declares Retrofit suspend calls for a song search and a plain song listing, both paged by number
 * and size and decoded into SoundstripeResponse, plus a streamed download of a file at a full URL.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface SoundstripeApi {
    @GET("/v1/songs?")
    suspend fun searchTracks(
        @Query("filter[q]") query: String,
        @Query("page[number]") pageNumber: Int,
        @Query("page[size]") pageSize: Int,
    ): SoundstripeResponse


    /**
     * Unlike searchTracks, this path also asks for each song's audio_files to be included.
     */
    @GET("/v1/songs?include=songs.audio_files")
    suspend fun getTracks(
        @Query("page[number]") pageNumber: Int,
        @Query("page[size]") pageSize: Int,
    ): SoundstripeResponse

    @Streaming
    @GET
    suspend fun downloadFile(@Url fileUrl: String): ResponseBody

}
