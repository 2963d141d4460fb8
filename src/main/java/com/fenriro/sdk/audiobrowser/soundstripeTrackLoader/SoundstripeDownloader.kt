/*
 * Downloads a remote audio file through the Soundstripe API service into the draft's audio
 * directory and reports the outcome as a Result instead of throwing. The target path is fixed
 * before the request is made. The request and the file write both run on the IO dispatcher. Any
 * failure deletes the target file and maps the error to a Failure value.
 */
package com.fenriro.sdk.audiobrowser.soundstripeTrackLoader

import android.net.Uri
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.ApiExceptionParser
import com.fenriro.sdk.audiobrowser.mubert.ApiException
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.exception.VideoEditorNetworkUnavailableException
import com.fenriro.sdk.core.ext.saveToFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.io.File

class SoundstripeDownloader(
    private val soundstripeApiService: SoundstripeApiService,
    private val draftManager: DraftManager,
    private val exceptionParser: ApiExceptionParser
) : SdkDownloadManager {

    companion object {
        private const val LOG_TAG = "SoundstripeDownloader"
    }

    override suspend fun download(remoteUri: Uri, fileName: String): Result<Uri> {
        // The same fileName always maps to the same path; for example, "track42" becomes
        // audioDir/track42.mp3.
        val targetFile = File(
            draftManager.getStorageProvider().audioDir,
            "$fileName.mp3"
        )

        return withContext(Dispatchers.IO) {
            try {
                val response = soundstripeApiService.soundstripeApi
                    .downloadFile(remoteUri.toString())
                // The file is created only when absent, so an existing file at this path is
                // reused.
                if (!targetFile.exists()) {
                    targetFile.createNewFile()
                }
                response.byteStream().saveToFile(targetFile.absolutePath)

                Result.Data(Uri.fromFile(targetFile))

            } catch (http: HttpException) {
                // Deleting the file means a failed download leaves no partial file behind; if the
                // file was never created, the delete does nothing.
                targetFile.delete()
                // Only the status code and message reach the parser, which decides the resulting
                // exception.
                Result.Failure(exceptionParser.parse(ApiException(http.code(), http.message())))
            } catch (networkEx: VideoEditorNetworkUnavailableException) {
                targetFile.delete()
                Result.Failure(TrackLoadingException.ConnectionError())
            } catch (ex: Exception) {
                targetFile.delete()
                Result.Failure(TrackLoadingException.Unknown())
            }
        }
    }
}
