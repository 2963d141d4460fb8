/*
 * Builds a Retrofit client for Giphy's sticker endpoints on first use and exposes it as
 * giphyStickerApi. Reading giphyStickerApi triggers giphyRetrofit, which builds an OkHttp client
 * whose interceptors run in the order added: the injected network check, then the API-key query
 * parameter, then logging. The base URL comes from the fenriro.giphyUrl system property if it is
 * set when the client is first built, otherwise from the Giphy stickers address.
 */
package com.fenriro.sdk.veui.data.stickers

import retrofit2.Retrofit

import retrofit2.converter.moshi.MoshiConverterFactory

import okhttp3.logging.HttpLoggingInterceptor

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient

class GiphyApiService(
    private val networkAvailabilityInterceptor: Interceptor,
    private val stickerKeyProvider: StickerKeyProvider
) {

    val giphyStickerApi: GiphyStickerApi by lazy { giphyRetrofit.create(GiphyStickerApi::class.java) }

    private val giphyRetrofit: Retrofit by lazy { provideGiphyRetrofit() }

    private val giphyApiKeyInterceptor: GiphyApiKeyInterceptor by lazy(LazyThreadSafetyMode.NONE) {
        // The key is read from the provider only once, when the client is first built, so later
        // changes to stickerKey are not picked up.
        GiphyApiKeyInterceptor(stickerKeyProvider.stickerKey)
    }

    // Log messages are discarded
    private val loggInterceptor: HttpLoggingInterceptor by lazy(LazyThreadSafetyMode.NONE) {
        HttpLoggingInterceptor { }.setLevel(HttpLoggingInterceptor.Level.BASIC)
    }

    private fun provideGiphyOkHttpClientBuilder(): OkHttpClient.Builder {
        return OkHttpClient().newBuilder()
            .addInterceptor(networkAvailabilityInterceptor)
            .addInterceptor(giphyApiKeyInterceptor)
            .addInterceptor(loggInterceptor)
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
    }

    private fun provideGiphyRetrofit(): Retrofit = Retrofit.Builder()
        .client(provideGiphyOkHttpClientBuilder().build())
        .baseUrl(System.getProperty(GIPHY_URL_PROPERTY) ?: GIPHY_ENDPOINT)
        .addConverterFactory(MoshiConverterFactory.create())
        .build()

    companion object {

        private const val GIPHY_ENDPOINT = "https://api.giphy.com/v1/stickers/"

        /** Names another address for the stickers endpoint than Giphy's (runs and tests name this machine). */
        const val GIPHY_URL_PROPERTY = "fenriro.giphyUrl"

        private const val TAG = "Giphy"

        // Used for the connect, read and write timeouts alike, in seconds.
        private const val DEFAULT_TIMEOUT = 60L
    }
}
