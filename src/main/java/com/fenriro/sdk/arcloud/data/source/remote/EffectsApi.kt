/*
 * Suspend Retrofit GET calls, each aimed at a full URL given per call.
 */
package com.fenriro.sdk.arcloud.data.source.remote

import com.fenriro.sdk.arcloud.data.source.model.RemoteEffectsResponse
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface EffectsApi {
    @GET
    suspend fun getEffects(@Url url: String): RemoteEffectsResponse

    /**
     * Streaming leaves the body unbuffered, so callers must read and close it.
     */
    @GET
    @Streaming
    suspend fun getEffectData(@Url url: String): ResponseBody
}
