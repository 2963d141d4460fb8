/*
 * Retrofit declarations for the service. The four suspend POST calls each send a request object as
 * the body, relative to the base URL, and return a parsed response, while downloadFile fetches any
 * absolute URL.
 */
package com.fenriro.sdk.audiobrowser.mubert

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Mubert service endpoints.
 */
interface MubertApi {

    /**
     * Streaming leaves the body unbuffered, so the caller reads and closes it.
     */
    @Streaming
    @GET
    suspend fun downloadFile(@Url fileUrl:String): ResponseBody

    @POST("GetServiceAccess")
    suspend fun getPAT(
        @Body requestParams: GetPATRequest.GetPatRequestParams
    ): GetPATRequest.GetPatResponse

    @POST("TrackStatus")
    suspend fun getTrackStatus(
        @Body requestParams: TrackStatusRequestParams
    ): TrackStatusResponse

    @POST("GetPlayMusic")
    suspend fun loadChannels(
        @Body requestParams: GetPlayMusicRequestParams
    ): GetPlayMusicResponse

    @POST("RequestTrack")
    suspend fun requestTracks(
        @Body requestParams: RequestTrackRequestParams
    ): RequestTrackResponse

}
