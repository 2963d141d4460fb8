/*
 * Builds a Retrofit client for the song endpoints on first use and exposes it as soundstripeApi.
 * Each request first passes through the given network-availability interceptor, then a body-level
 * logger whose output is dropped, and at network level it gets the auth header. All three timeouts
 * are 60 seconds. The base URL comes from a system property when that is set, and otherwise from
 * the built-in address. The lazies are not synchronized, so first access should come from a single
 * thread.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

class SoundstripeApiService(
    private val networkAvailabilityInterceptor: Interceptor
) {

    val soundstripeApi: SoundstripeApi by lazy(LazyThreadSafetyMode.NONE) {
        soundstripe.create(SoundstripeApi::class.java)
    }

    private val soundstripe: Retrofit by lazy(LazyThreadSafetyMode.NONE) {
        provideSoundstripeRetrofit()
    }

    private val logInterceptor: HttpLoggingInterceptor by lazy(LazyThreadSafetyMode.NONE) {
        // Log output is discarded
        HttpLoggingInterceptor {
        }.setLevel(HttpLoggingInterceptor.Level.BODY)
    }

    private fun provideMusicLibraryOkHttpClientBuilder(): OkHttpClient.Builder {
        return OkHttpClient()
            .newBuilder()
            .addInterceptor(networkAvailabilityInterceptor)
            .addInterceptor(logInterceptor)
            .addNetworkInterceptor(AddHeaderInterceptor())
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
    }

    private fun provideSoundstripeRetrofit(): Retrofit {
        return Retrofit.Builder()
            .client(provideMusicLibraryOkHttpClientBuilder().build())
            .baseUrl(System.getProperty(SOUNDSTRIPE_URL_PROPERTY) ?: BASE_URL)
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
    }

    companion object {
        const val TAG = "SoundstripeApi"

        private const val DEFAULT_TIMEOUT = 60L
        private const val BASE_URL = "https://audio-proxy.example"

        /** Names another address for the proxy than BASE_URL (runs and tests name this machine). */
        const val SOUNDSTRIPE_URL_PROPERTY = "fenriro.soundstripeUrl"

        const val AUTH_HEADER_NAME = "x-authorization"
    }
}
