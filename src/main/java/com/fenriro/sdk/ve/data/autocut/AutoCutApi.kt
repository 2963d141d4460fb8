/*
 * Retrofit endpoints that take a full URL on each call and return raw response bodies for the
 * caller to parse.
 */
package com.fenriro.sdk.ve.data.autocut

import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

interface AutoCutApi {
    @Streaming
    @GET
    suspend fun getData(@Url url: String): ResponseBody

    @POST
    suspend fun getTracks(@Url url: String, @Body ids: SelectedTracksRequestBody): ResponseBody
}
