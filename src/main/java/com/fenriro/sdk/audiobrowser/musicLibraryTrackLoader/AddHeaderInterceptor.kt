/*
 * Adds the configured auth header to each request that passes through, by rebuilding the request
 * with one extra header and then forwarding it down the chain.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryConfig
import okhttp3.Interceptor
import okhttp3.Response

internal class AddHeaderInterceptor(private val musicLibraryConfig: MusicLibraryConfig) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // addHeader keeps any header already present under the same name rather than replacing it.
        val interceptedRequest = chain.request().newBuilder()
            .addHeader(musicLibraryConfig.authHeaderName, musicLibraryConfig.authHeaderValue)
            .build()

        return chain.proceed(interceptedRequest)
    }
}
