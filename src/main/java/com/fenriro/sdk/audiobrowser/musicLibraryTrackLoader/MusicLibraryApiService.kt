/*
 * Builds the client behind MusicLibraryApi on first use. Reading musicLibraryApi forces the
 * Retrofit lazy, which in turn builds an OkHttp client with the network-check interceptor, a body
 * logger and the auth-header interceptor. The lazies use LazyThreadSafetyMode.NONE and have no
 * locking, so first access must come from a single thread.
 */
package com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader

import com.fenriro.sdk.audiobrowser.data.musicLibrary.MusicLibraryConfig
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

internal class MusicLibraryApiService(
    private val networkAvailabilityInterceptor: Interceptor,
    val musicLibraryConfig: MusicLibraryConfig,
) {

    val musicLibraryApi: MusicLibraryApi by lazy(LazyThreadSafetyMode.NONE) {
        musicLibraryRetrofit.create(MusicLibraryApi::class.java)
    }

    private val musicLibraryRetrofit by lazy(LazyThreadSafetyMode.NONE) {
        provideMusicLibraryRetrofit()
    }

    // Log output is discarded
    private val logInterceptor by lazy(LazyThreadSafetyMode.NONE) {
        HttpLoggingInterceptor { }.setLevel(HttpLoggingInterceptor.Level.BODY)
    }

    private fun provideMusicLibraryOkHttpClientBuilder(): OkHttpClient.Builder {
        // Application interceptors run in the order they are added, so the network check runs
        // before logging. The header interceptor is a network interceptor, so it runs after both,
        // just before the request is sent, and its header never reaches the logger.
        return OkHttpClient().newBuilder()
            .addInterceptor(networkAvailabilityInterceptor)
            .addInterceptor(logInterceptor)
            .addNetworkInterceptor(AddHeaderInterceptor(musicLibraryConfig))
            .apply {
                connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            }
    }

    private fun provideMusicLibraryRetrofit(): Retrofit =
        Retrofit.Builder()
            .client(provideMusicLibraryOkHttpClientBuilder().build())
            .baseUrl("http://localhost/")
            .addConverterFactory(MoshiConverterFactory.create())
            .build()

    companion object {
        const val TAG = "MusicLibraryApi"

        // Given in seconds and applied alike to the connect, read and write timeouts.
        private const val DEFAULT_TIMEOUT = 60L
    }
}
