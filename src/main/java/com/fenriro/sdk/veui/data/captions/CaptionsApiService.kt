/*
 * Holds the captions service configuration and lazily builds a Retrofit client for the captions
 * API. initialize reads the API key and the upload and transcribe URLs from a Bundle, and keeps
 * each URL only if it parses and passes isNetworkUrl. The first read of captionsApi builds the
 * Retrofit instance. Its OkHttp client runs the injected network-availability interceptor and then
 * a body-level logging interceptor, with five-minute connect, read and write timeouts.
 */
package com.fenriro.sdk.veui.data.captions

import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.fenriro.sdk.core.data.ExternalApiServiceInitializer
import com.fenriro.sdk.core.ext.isNetworkUrl
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/** Implementation of the API service. */
class CaptionsApiService(private val networkAvailabilityInterceptor: Interceptor) : ExternalApiServiceInitializer {

    companion object {
        const val ARG_CAPTIONS_UPLOAD_URL = "ARG_CAPTIONS_UPLOAD_URL"
        const val ARG_CAPTIONS_TRANSCRIBE_URL = "ARG_CAPTIONS_TRANSCRIBE_URL"
        const val ARG_API_KEY = "ARG_API_KEY"

        const val TAG = "CaptionsApi"

        private const val DEFAULT_TIMEOUT = 5L * 60L // 5 minutes
    }

    private var rawApiKey: String? = null

    private var apiUploadUrl: String? = null

    private var apiTranscribeUrl: String? = null

    val apiKey
        get() = rawApiKey.orEmpty()

    val transcribeUrl
        get() = apiTranscribeUrl.orEmpty()

    val uploadUrl
        get() = apiUploadUrl.orEmpty()

    /**
     * Both lazy delegates cache their first result. Reading this before initialize has stored both
     * URLs leaves it null for the life of the object, and a later initialize does not rebuild it.
     */
    internal val captionsApi: CaptionsApi? by lazy { captionsRetrofit?.create(CaptionsApi::class.java) }

    private val captionsRetrofit: Retrofit? by lazy { provideCaptionsRetrofit() }


    /**
     * Interceptors run in the order they are added, so the network-availability check comes before
     * logging.
     */
    private fun provideCaptionsOkHttpClientBuilder(): OkHttpClient.Builder =
            OkHttpClient()
                .newBuilder()
                .addInterceptor(networkAvailabilityInterceptor)
                .addInterceptor(logInterceptor)
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)

    private val logInterceptor: HttpLoggingInterceptor by lazy(LazyThreadSafetyMode.NONE) {
        HttpLoggingInterceptor { }.setLevel(HttpLoggingInterceptor.Level.BODY)
    }

    /**
     * Returns null when either URL is missing or was rejected. The URLs are only checked here and
     * are not passed to the builder.
     */
    private fun provideCaptionsRetrofit(): Retrofit? {
        if (apiUploadUrl.isNullOrBlank()
            || apiTranscribeUrl.isNullOrBlank()
        ) {
            Log.w(TAG, "Cannot create captions service: not initialized")
            return null
        }

        return Retrofit.Builder()
            .client(provideCaptionsOkHttpClientBuilder().build())
            .baseUrl("http://localhost/")
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
    }

    override fun initialize(extras: Bundle) {
        // A value absent from the Bundle falls back to the given default. Changing these fields
        // after captionsApi was first read does not affect the client already built.
        rawApiKey = extras.getString(ARG_API_KEY, "")
        apiUploadUrl = try {
            Uri.parse(extras.getString(ARG_CAPTIONS_UPLOAD_URL, "")).run {
                if (isNetworkUrl()) {
                    this.toString()
                } else {
                    Log.w(TAG, "Cannot find Caption Upload API Url: invalid scheme")
                    null
                }
            }
        } catch (exception: Throwable) {
            // Any Throwable from parsing or checking the upload URL is logged and leaves the field
            // null, so a bad URL does not make initialize throw.
            Log.w(TAG, "Cannot find Caption Upload API Url: parsing")
            null
        }

        apiTranscribeUrl = try {
            Uri.parse(extras.getString(ARG_CAPTIONS_TRANSCRIBE_URL, "")).run {
                if (isNetworkUrl()) {
                    this.toString()
                } else {
                    Log.w(TAG, "Cannot find Caption Transcribe API Url: invalid scheme")
                    null
                }
            }
        } catch (exception: Throwable) {
            Log.w(TAG, "Cannot find Caption Transcribe API Url: parsing")
            null
        }

        StringBuilder().apply {
            append("Initialized: uploadUrl = ").append(apiUploadUrl)
                    .append(", transcribeUrl = ").append(apiTranscribeUrl)
                    .append(", apiKey = ").append(apiKey)
        }
    }

}
