/*
 * Builds, on first use, a Retrofit client whose API interface is created from MubertApi, running
 * over OkHttp with the injected interceptor and ten-second connect, read and write timeouts, and
 * parsing JSON with Moshi. Reading mubertApi builds mubertRetrofit, which builds the client, so
 * nothing is built until mubertApi is first read.
 */
package com.fenriro.sdk.audiobrowser.mubert

import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode.NONE
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class MubertApiService(
    private val networkAvailabilityInterceptor: Interceptor
) {
    companion object {
        private const val MUBERT_ENDPOINT = "https://api-b2b.mubert.com/v2/"

        /** Names another address for the endpoint than Mubert's (runs and tests name this machine). */
        const val MUBERT_URL_PROPERTY = "fenriro.mubertUrl"
        private const val DEFAULT_TIMEOUT = 10L
    }

    private val mubertRetrofit: Retrofit by lazy(NONE) {
        provideMubertRetrofit()
    }

    val mubertApi: MubertApi by lazy(NONE) {
        mubertRetrofit.create(MubertApi::class.java)
    }

    private fun provideMubertOkHttpClientBuilder(): OkHttpClient.Builder {
        return OkHttpClient()
            .newBuilder()
            .addInterceptor(networkAvailabilityInterceptor)
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
    }

    private fun provideMubertRetrofit(): Retrofit {
        // The system property is read only once, when the lazy Retrofit is first built. Retrofit
        // rejects a base URL that does not end in a slash.
        return Retrofit.Builder()
            .client(provideMubertOkHttpClientBuilder().build())
            .baseUrl(System.getProperty(MUBERT_URL_PROPERTY) ?: MUBERT_ENDPOINT)
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
    }
}
