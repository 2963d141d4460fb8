/*
 * Builds an OkHttp client and a Retrofit instance that turn the EffectsApi interface into a
 * working implementation, with Moshi parsing the JSON. The network availability interceptor is
 * added first, so it runs before the optional body logger. All three timeouts are in seconds.
 */
package com.fenriro.sdk.arcloud.data.source.remote

import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

internal class EffectsApiService(
    private val networkAvailabilityInterceptor: Interceptor,
    private val isLoggingEnabled: Boolean = false,
    private val connectTimeout: Long = DEFAULT_TIMEOUT,
    private val readTimeout: Long = DEFAULT_TIMEOUT,
    private val writeTimeout: Long = DEFAULT_TIMEOUT
) {
    /**
     * Body level logs the headers and full bodies of both requests and responses.
     */
    private val loggingInterceptor: HttpLoggingInterceptor by lazy(LazyThreadSafetyMode.NONE) {
        HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
        }
    }

    /**
     * This is a getter, not a stored value, so each read makes a new builder. It is read only
     * once, when effectsApi is first created.
     */
    private val okHttpClient: OkHttpClient.Builder
        get() = OkHttpClient().newBuilder()
            .addInterceptor(networkAvailabilityInterceptor)
            .connectTimeout(connectTimeout, TimeUnit.SECONDS)
            .readTimeout(readTimeout, TimeUnit.SECONDS)
            .writeTimeout(writeTimeout, TimeUnit.SECONDS)
            .apply {
                if (isLoggingEnabled) {
                    addInterceptor(loggingInterceptor)
                }
            }

    // Requests pass full URLs via @Url, so the base URL is only a placeholder.
    private val retrofit: Retrofit
        get() = Retrofit.Builder()
            .client(okHttpClient.build())
            .baseUrl("http://localhost/")
            .addConverterFactory(MoshiConverterFactory.create())
            .build()

    /**
     * The default lazy is synchronized, so the Retrofit setup runs once and the created proxy is
     * reused.
     */
    val effectsApi: EffectsApi by lazy {
        retrofit.create(EffectsApi::class.java)
    }

    companion object {
        private const val DEFAULT_TIMEOUT = 30L
    }
}
