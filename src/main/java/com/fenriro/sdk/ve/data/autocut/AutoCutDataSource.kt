/*
 * Downloads AutoCut audio data and tracks through AutoCutApi and stores them under the app's files
 * directory. A data bundle is saved as a temporary zip in the "autocut" folder, passed to
 * unpackZip and then deleted. Single tracks are streamed into "autocut/tracks" under random mp3
 * names, with a Flow reporting Started, Progress, Success or Error. Track metadata arrives as
 * JSON, either wrapped in a "result" array or as a bare array, and is mapped field by field to
 * AutoCutTrack.
 */
package com.fenriro.sdk.ve.data.autocut

import android.content.Context
import com.fenriro.sdk.core.ext.unpackZip
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.InputStream
import java.util.UUID

class AutoCutDataSource(
    context: Context,
    private val api: AutoCutApi,
    private val config: AutoCutConfig,
) {
    /**
     * Built from filesDir at construction; the tracks folder sits inside it.
     */
    private val audioDataPath = context.filesDir.toString() + "/autocut"
    private val audioTracksPath = "$audioDataPath/tracks"


    suspend fun getAudioDataPath(): String {
        return downloadAudioData()
    }

    fun getAudioTrack(trackId : String, url : String): Flow<DownloadState> {
        return downloadTrack(trackId, url)
    }

    suspend fun getTracksFromIds(ids: List<String>): List<AutoCutTrack> {
        // The request runs outside the try, so network failures reach the caller unchanged.
        val trackInfoArray = api.getTracks(config.audioTracksUrl, SelectedTracksRequestBody(ids)).string()
        // A bare-array body makes JSONObject throw, so the catch parses the same text as a
        // JSONArray; anything that fails there propagates.
        return try {
            val trackInfo = JSONObject(trackInfoArray)
            val trackInfoResult = if (trackInfo.has(KEY_RESULT)) {
                trackInfo.getJSONArray(KEY_RESULT)
            } else {
                JSONArray(trackInfoArray)
            }
            deserializeTracksInfo(trackInfoResult)
        } catch (exception: Exception) {
            deserializeTracksInfo(JSONArray(trackInfoArray))
        }
    }

    /**
     * Suspends until the bundle is saved and unpacked, then returns the folder path.
     */
    private suspend fun downloadAudioData(): String {
        withContext(Dispatchers.IO) {
            val dataBundle = api.getData(config.audioDataUrl)
            unzipAndSaveData(dataBundle)
        }

        return audioDataPath
    }

    private fun downloadTrack(trackId: String, url: String): Flow<DownloadState> {
        return flow<DownloadState> {
            // Started always comes first, followed by Progress 0 before the request is made.
            emit(DownloadState.Started)
            try {
                emit(DownloadState.Progress(trackId, 0))

                val audioTrack = api.getData(url)
                val tracksFolder = File(audioTracksPath)
                // mkdir creates only the last folder level, not missing parents.
                if (!tracksFolder.exists()) tracksFolder.mkdir()
                // A random UUID name means repeated downloads of one trackId write new files
                // rather than overwrite.
                val trackFile = File("$audioTracksPath/${UUID.randomUUID()}.mp3")
                // The inner flow catches its own errors, so this catch mainly handles failures of
                // getData and folder setup.
                emitAll(saveToFileWithProgress(audioTrack, trackId, trackFile))

            } catch (e: Exception) {
                emit(DownloadState.Error(e.message))
            }
        }.flowOn(Dispatchers.IO)
    }

    private suspend fun saveToFile(fileData: InputStream, targetFile: File) {
        withContext(Dispatchers.IO) {
            fileData.use { input ->
                targetFile.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
        }
    }

    private suspend fun saveToFileWithProgress(
        trackResponseBody: ResponseBody,
        trackId: String,
        targetFile: File
    ): Flow<DownloadState> {
        return flow {
            var transferredBytes = 0L
            val totalBytes = trackResponseBody.contentLength()
            val inputStream = trackResponseBody.byteStream()

            targetFile.outputStream().use { outputStream ->
                val bufferSize = 8 * 24 * 1024
                val buffer = ByteArray(bufferSize)
                var bytes = inputStream.read(buffer)
                while(bytes >= 0) {
                    outputStream.write(buffer, 0, bytes)
                    transferredBytes += bytes
                    bytes = inputStream.read(buffer)
                    // Integer division floors the percentage, e.g. 333 of 1000 bytes gives 33.
                    val progress = ((100 * transferredBytes) / totalBytes).toInt()
                    emit(DownloadState.Progress(trackId, progress))
                }
            }

            emit(DownloadState.Success(trackId, targetFile))
        }.flowOn(Dispatchers.IO).catch {
            emit(DownloadState.Error(it.message))
        }.distinctUntilChanged()
    }

    private suspend fun unzipAndSaveData(dataBundle: ResponseBody) {
        val folder = File(audioDataPath)
        folder.setLastModified(System.currentTimeMillis())
        if (!folder.exists()) {
            folder.mkdirs()
        }

        val tempFile = File("$audioDataPath/temp.zip")
        try {
            // saveToFile closes both streams when copying ends.
            saveToFile(dataBundle.byteStream(), tempFile)
            unpackZip(tempFile)
        } finally {
            // The temp zip is removed even when saving or unpacking throws.
            tempFile.delete()
        }

    }

    private fun deserializeTracksInfo(tracksInfo: JSONArray): List<AutoCutTrack> {
        val result = mutableListOf<AutoCutTrack>()
        for (i in 0 until tracksInfo.length()) {
            val trackInfo = tracksInfo.getJSONObject(i)
            result.add(deserializeTrackInfo(trackInfo))
        }

        return result
    }

    private fun deserializeTrackInfo(trackInfo: JSONObject): AutoCutTrack {
        // Missing keys become empty strings, and a missing duration becomes 0.
        val id = trackInfo.optString(KEY_EXTERNAL_ID)
        val title = trackInfo.optString(KEY_TITLE)
        val url = trackInfo.optString(KEY_URL)
        val subtitle = trackInfo.optString(KEY_SUBTITLE)
        val artist = trackInfo.optString(KEY_ARTIST)
        val imageUrl = trackInfo.optString(KEY_IMAGE_URL)
        val duration = trackInfo.optLong(KEY_DURATION)

        // The last argument is always false for deserialized tracks.
        return AutoCutTrack(
            id,
            title,
            subtitle,
            artist,
            url,
            imageUrl,
            duration,
            false
        )
    }

    companion object {
        private const val KEY_RESULT = "result"
        private const val KEY_EXTERNAL_ID = "external_id"
        private const val KEY_TITLE = "title"
        private const val KEY_URL = "url"
        private const val KEY_SUBTITLE = "subtitle"
        private const val KEY_ARTIST = "artist"
        private const val KEY_IMAGE_URL = "image_url"
        private const val KEY_DURATION = "duration"
    }

}
