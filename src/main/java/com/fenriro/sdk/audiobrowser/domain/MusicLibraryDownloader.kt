/*
 * Downloads a music library track into the draft storage's audio directory and returns a Result
 * rather than throwing. The file is always named with an "mp3" extension. The response body is
 * streamed into that file on the IO dispatcher. Every caught exception deletes the file and
 * becomes a failure, with HTTP errors passed through the shared parser.
 */
package com.fenriro.sdk.audiobrowser.domain

import android.net.Uri
import androidx.core.net.toUri
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.mubert.ApiException
import com.fenriro.sdk.audiobrowser.musicLibraryTrackLoader.MusicLibraryApiService
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.exception.VideoEditorNetworkUnavailableException
import com.fenriro.sdk.core.ext.saveToFile
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

internal class MusicLibraryDownloader(
    private val musicLibraryApiService: MusicLibraryApiService,
    private val draftManager: DraftManager,
    private val exceptionParser: ApiExceptionParser
) : SdkDownloadManager {

    override suspend fun download(remoteUri: Uri, fileName: String): Result<Uri> {
        // The extension is fixed, whatever the remote URI ends with.
        val trackFile = File(
            draftManager.getStorageProvider().audioDir,
            "$fileName.mp3"
        )

        return withContext(Dispatchers.IO) {
            try {
                val response = musicLibraryApiService.musicLibraryApi
                    .downloadFile(remoteUri.toString())

                // An existing file of the same name is reused instead of recreated.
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
        private const val LOG_TAG = "MusicLibraryDownloader"
    }
}
