/*
 * Retrofit endpoints for captions: upload posts an mp4 body with a language header, and transcribe
 * fetches results for a location. Both return Response, so non-2xx statuses come back as values
 * instead of throwing.
 */
package com.fenriro.sdk.veui.data.captions

import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

internal interface CaptionsApi {
    @Headers("Content-Type: video/mp4")
    @POST
    suspend fun upload(
        @Url baseUrl: String,
        @Header("Content-Language") languageCode: String,
        @Query("key") apiKey: String,
        @Body body: RequestBody
    ): Response<Void>

    @GET
    suspend fun transcribe(
        @Url baseUrl: String,
        @Query("api_key") apiKey: String,
        @Query("key") location: String,
        @Query("keep_alive") keepAlive: String
    ): Response<CaptionsApiResponse>
}
