/*
 * Declares the Retrofit endpoints of the music library. Every method takes its full URL through
 * @Url, so that URL overrides the client's base URL on each call. Most POST methods send a page or
 * search parameter object as the body, which is serialized by the client's Moshi converter.
 * Responses come back as raw ResponseBody for callers to parse. Only downloadFile uses GET and a
 * non-null return type, and @Streaming leaves its body unbuffered, to be read and closed by the
 * caller.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Retrofit generates the implementation of this interface from its annotations;
 * MusicLibraryApiService creates that instance.
 */
internal interface MusicLibraryApi {

    /**
     * The home page and the two favorite calls POST with no body, so anything they identify has to
     * be carried in the URL itself.
     */
    @POST
    suspend fun requestHomePage(@Url homeUrl: String): ResponseBody?

    @POST
    suspend fun requestGenreTracks(
        @Url genreTracksUrl: String,
        @Body requestParams: PageRequestParams,
    ): ResponseBody?

    @POST
    suspend fun requestGenres(
        @Url genresUrl: String,
        @Body requestParams: PageRequestParams,
    ): ResponseBody?

    @POST
    suspend fun requestCollections(
        @Url collectionsUrl: String,
        @Body requestParams: PageRequestParams,
    ): ResponseBody?

    @POST
    suspend fun requestRecentTracks(
        @Url recentTracksUrl: String,
        @Body requestParams: PageRequestParams,
    ): ResponseBody?

    @POST
    suspend fun requestAllTracks(
        @Url tracksUrl: String,
        @Body requestParams: PageRequestParams,
    ): ResponseBody?

    @POST
    suspend fun requestCollectionTracks(
        @Url collectionTracksUrl: String,
        @Body requestParams: PageRequestParams,
    ): ResponseBody?

    @POST
    suspend fun requestFavoriteTracks(
        @Url favoriteTracksUrl: String,
        @Body requestParams: PageRequestParams,
    ): ResponseBody?

    @POST
    suspend fun searchTracks(
        @Url searchTracksUrl: String,
        @Body requestParams: SearchRequestParams,
    ): ResponseBody?

    @POST
    suspend fun addFavoriteTrack(
        @Url addFavoriteUrl: String
    ): ResponseBody?

    @POST
    suspend fun removeFavoriteTrack(
        @Url removeFavoriteUrl: String
    ): ResponseBody?

    @Streaming
    @GET
    suspend fun downloadFile(@Url fileUrl: String): ResponseBody
}
