/*
 * Builds an OkHttp client with the given network interceptor and timeouts, wraps it in Retrofit
 * with Gson conversion, and exposes an AutoCutApi. The client and Retrofit are built once, on
 * first access to autoCutApi, so later changes to the settings have no effect.
 */
package com.fenriro.sdk.ve.data.autocut

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class AutoCutApiService(
    private val networkAvailabilityInterceptor: Interceptor,
    private val isLoggingEnabled: Boolean = false,
    private val connectTimeout: Long = DEFAULT_TIMEOUT,
    private val readTimeout: Long = DEFAULT_TIMEOUT,
    private val writeTimeout: Long = DEFAULT_TIMEOUT
) {

    /**
     * Logs full request and response bodies, and is created only when logging is enabled.
     */
    private val loggingInterceptor by lazy(LazyThreadSafetyMode.NONE) {
        HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
        }
    }

    private fun getOkHttpClient(): OkHttpClient.Builder {
        val okHttpClientBuilder = OkHttpClient()
            .newBuilder()
            .addInterceptor(networkAvailabilityInterceptor)
            .connectTimeout(connectTimeout, TimeUnit.SECONDS)
            .readTimeout(readTimeout, TimeUnit.SECONDS)
            .writeTimeout(writeTimeout, TimeUnit.SECONDS)
        // The network interceptor is added first, so it runs before the logging interceptor.
        if (isLoggingEnabled) {
            okHttpClientBuilder.addInterceptor(loggingInterceptor)
        }
        return okHttpClientBuilder
    }

    private fun getRetrofit(): Retrofit {
        // Retrofit requires a base URL, but an absolute @Url argument overrides it.
        return Retrofit.Builder()
            .client(getOkHttpClient().build())
            .baseUrl("http://localhost/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    val autoCutApi: AutoCutApi by lazy {
        getRetrofit().create(AutoCutApi::class.java)
    }

    companion object {
        /**
         * Timeouts are in seconds, so 60L gives one-minute connect, read and write limits.
         */
        private const val DEFAULT_TIMEOUT = 60L // second
    }
}
