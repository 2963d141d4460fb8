/*
 * Wraps the captions HTTP API in two calls that report outcomes as result objects instead of
 * throwing. upload sends an audio file to the service's upload URL and returns the value of the
 * "x-transcribe-id" response header. transcribe sends a location to the transcribe URL and returns
 * the parsed captions. Both first check that the API and the URL are set. They then map status
 * codes and exceptions to their result types: LoadCaptionsResult for transcribe and
 * CaptionsUploadResult for upload.
 */
package com.fenriro.sdk.veui.data.captions

import android.os.SystemClock
import android.util.Log
import com.fenriro.sdk.core.exception.VideoEditorNetworkUnavailableException
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.HttpException
import retrofit2.Response
import java.io.File
import java.net.ConnectException
import java.net.HttpURLConnection

internal class FenriroCaptionsLoader(private val captionsService: CaptionsApiService) : CaptionsLoader {

    /**
     * The value is read once at construction, so if the service's captionsApi changes later, this
     * field still holds the old value, and a null here fails every call.
     */
    private val captionsApi = captionsService.captionsApi

    override suspend fun transcribe(location: String): LoadCaptionsResult {
        if (captionsApi == null) {
            Log.w("CaptionsApi", "Cannot transcribe : API is not initialized")
            return LoadCaptionsResult.Failure(IllegalStateException("Captions API is not initialized"))
        }
        val transcribeUrl = captionsService.transcribeUrl
        if (transcribeUrl.isEmpty()) {
            Log.w("CaptionsApi", "Cannot upload: Transcribe API url is not set")
            return LoadCaptionsResult.Failure(IllegalStateException("Transcribe API url is not set"))
        }
        // The elapsed time covers the request and the status mapping and is only logged.
        val startTime = SystemClock.elapsedRealtime()

        val captionsResult = try {
            val response = captionsApi.transcribe(
                baseUrl = transcribeUrl,
                apiKey = captionsService.apiKey,
                location = location,
                keepAlive = "1"
            )
            // A status other than 204 or 404 falls through to the body. For a non-2xx status the
            // body is null, which gives a Failure.
            when (response.code()) {
                HttpURLConnection.HTTP_NO_CONTENT -> LoadCaptionsResult.NoContent
                // A returned Response carries error statuses instead of throwing HttpException.
                HttpURLConnection.HTTP_NOT_FOUND -> LoadCaptionsResult.NotFound
                else -> {
                    val captionsApiResponse = response.body()
                    if (captionsApiResponse == null) {
                        LoadCaptionsResult.Failure(IllegalStateException("Unknown state!"))
                    } else {
                        LoadCaptionsResult.Success(captionsApiResponse)
                    }
                }
            }
        } catch (e: HttpException) {
            // Covers the same statuses in case they arrive as a thrown HttpException instead of a
            // returned Response.
            when (e.code()) {
                HttpURLConnection.HTTP_NO_CONTENT -> LoadCaptionsResult.NoContent
                HttpURLConnection.HTTP_NOT_FOUND -> LoadCaptionsResult.NotFound
                else -> LoadCaptionsResult.Failure(e)
            }
        } catch (e: VideoEditorNetworkUnavailableException) {
            // Both network exceptions must be caught before the general Exception clause, or they
            // would become a Failure instead of NoInternetConnection.
            LoadCaptionsResult.NoInternetConnection
        } catch (e: ConnectException) {
            LoadCaptionsResult.NoInternetConnection
        } catch (e: Exception) {
            LoadCaptionsResult.Failure(e)
        }

        val responseTime = SystemClock.elapsedRealtime() - startTime
        Log.d("CaptionsApi", "Transcribe request time = $responseTime ms")

        return captionsResult
    }

    override suspend fun upload(
        audioSource: File,
        language: CaptionsLanguage,
        key: String
    ): CaptionsUploadResult {
        if (captionsApi == null) {
            Log.w("CaptionsApi", "Cannot upload : API is not initialized")
            // upload does not tell setup problems apart from recognition failures: both return
            // NoSpeechRecognisedError.
            return CaptionsUploadResult.NoSpeechRecognisedError
        }
        val uploadUrl = captionsService.uploadUrl
        if (uploadUrl.isEmpty()) {
            Log.w("CaptionsApi", "Cannot upload: Upload API url is not set")
            return CaptionsUploadResult.NoSpeechRecognisedError
        }
        Log.d("CaptionsApi", "Upload to = $uploadUrl, source = $audioSource, key = $key")
        // The file name is appended to the upload URL; for example, uploadUrl plus "a.mp4" gives
        // "uploadUrl/a.mp4". The file is sent as the body, with Content-Type set to video/mp4 by
        // the interface.
        val response: Response<Void> = try {
            captionsApi.upload(
                baseUrl = "$uploadUrl/${audioSource.name}",
                languageCode = language.code,
                apiKey = captionsService.apiKey,
                body = audioSource.asRequestBody()
            )
        } catch (e: VideoEditorNetworkUnavailableException) {
            Log.w("CaptionsApi", "Cannot upload audio file", e)
            return CaptionsUploadResult.InternetConnectionError
        } catch (e: ConnectException) {
            Log.w("CaptionsApi", "Cannot upload audio file", e)
            return CaptionsUploadResult.InternetConnectionError
        } catch (e: Throwable) {
            // Throwable also catches errors, and any failure other than the two network exceptions
            // becomes NoSpeechRecognisedError.
            Log.w("CaptionsApi", "Cannot upload audio file", e)
            return CaptionsUploadResult.NoSpeechRecognisedError
        }
        return try {
            // Success needs both a 2xx status and the id header, so a 2xx response without the
            // header counts as a failure.
            val responseUrl = response.headers()[HEADER_LOCATION]
            if (response.isSuccessful && responseUrl != null) {
                CaptionsUploadResult.Success(responseUrl)
            } else {
                Log.d("CaptionsApi", "Uploading failed = ${response.code()}")
                CaptionsUploadResult.NoSpeechRecognisedError
            }
        } catch (e: VideoEditorNetworkUnavailableException) {
            Log.w("CaptionsApi", "Cannot upload audio file", e)
            return CaptionsUploadResult.InternetConnectionError
        } catch (e: ConnectException) {
            Log.w("CaptionsApi", "Cannot upload audio file", e)
            return CaptionsUploadResult.InternetConnectionError
        } catch (e: Throwable) {
            Log.w("CaptionsApi", "Cannot upload audio file", e)
            return CaptionsUploadResult.NoSpeechRecognisedError
        }
    }

    private companion object {
        /**
         * Header whose value upload returns inside Success.
         */
        private const val HEADER_LOCATION = "x-transcribe-id"
    }
}
