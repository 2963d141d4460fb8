/*
 * Downloads a remote track into the draft storage's audio directory and reports the outcome as a
 * Result instead of throwing. The file name is the caller's name plus the extension taken from the
 * remote URI. After a fixed pause, the work runs on the IO dispatcher and streams the response
 * body into that file. Any caught exception deletes the file and is mapped to a track-loading
 * failure.
 */
package com.fenriro.sdk.audiobrowser.domain

import android.net.Uri
import androidx.core.net.toUri
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.mubert.ApiException
import com.fenriro.sdk.audiobrowser.mubert.MubertApiService
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.exception.VideoEditorNetworkUnavailableException
import com.fenriro.sdk.core.ext.saveToFile
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import retrofit2.HttpException

internal class MubertDownloader(
    private val mubertApiService: MubertApiService,
    private val draftManager: DraftManager,
    private val exceptionParser: ApiExceptionParser
) : SdkDownloadManager {

    override suspend fun download(remoteUri: Uri, fileName: String): Result<Uri> {
        // Takes the text after the last dot of the last path segment, so ".../song.mp3" gives
        // "mp3"; a segment without a dot is used whole, and a missing segment yields null, which
        // becomes the text "null" in the name.
        val payloadFileExtension = remoteUri.lastPathSegment?.substringAfterLast('.')
        val trackFile = File(
            draftManager.getStorageProvider().audioDir,
            "$fileName.$payloadFileExtension"
        )

        return withContext(Dispatchers.IO) {
            try {
                // Short pause before requesting the track file
                delay(DOWNLOADING_DELAY)

                val response = mubertApiService.mubertApi
                    .downloadFile(remoteUri.toString())

                // The file is created only when absent, so an existing file with the same name is
                // reused as the target.
                if (!trackFile.exists()) {
                    trackFile.createNewFile()
                }

                response.byteStream().saveToFile(trackFile.absolutePath)

                Result.Data(trackFile.toUri())
            } catch (exception: HttpException) {
                trackFile.delete()

                Result.Failure(exceptionParser.parse(ApiException(exception.code(), exception.message())))
            } catch (exception: VideoEditorNetworkUnavailableException) {
                trackFile.delete()

                Result.Failure(TrackLoadingException.ConnectionError())
            } catch (exception: Exception) {
                trackFile.delete()

                Result.Failure(TrackLoadingException.Unknown())
            }
        }
    }

    companion object {
        /**
         * Pause length in milliseconds.
         */
        private const val DOWNLOADING_DELAY = 500L
        private const val LOG_TAG = "MubertDownloader"
    }
}
