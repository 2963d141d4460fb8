package com.fenriro.sdk.veui.data.stickers

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor to insert GiPHY API-KEY into the request
 * from the [GiphyApiService]
 *
 * @param apiKey GiPHY API key
 *
 * @property apiKey GiPHY API key
 */
internal class GiphyApiKeyInterceptor(val apiKey: String) : Interceptor {

    /**
     * Appends api_key to every request URL. An api_key already in the URL is kept, not replaced.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url
            .newBuilder()
            .addQueryParameter("api_key", apiKey)
            .build()
        val newRequest = request.newBuilder()
            .url(url)
            .build()
        return chain.proceed(newRequest)
    }
}
