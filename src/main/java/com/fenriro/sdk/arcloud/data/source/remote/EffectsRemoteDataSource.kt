/*
 * Fetches the effects catalogue and downloads single effect archives through effectsApi, running
 * all work on ioDispatcher. Failures come back as EffectsLoadingResult.Error rather than being
 * thrown. getEffectsList maps each entry of the response to ArEffect. getEffectData first checks
 * free space in the effects storage directory. It then passes the response body to
 * writeEffectToMemory, which streams it into a temporary zip, unpacks it and returns the unpacked
 * directory path.
 */
package com.fenriro.sdk.arcloud.data.source.remote

import android.os.StatFs
import android.util.Log
import com.fenriro.sdk.arcloud.data.source.EffectsServerException
import com.fenriro.sdk.arcloud.data.source.MaskNotFoundException
import com.fenriro.sdk.arcloud.data.source.NotEnoughDiskSpaceException
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.EffectsLoadingResult
import com.fenriro.sdk.arcloud.data.source.model.mapToArEffect
import com.fenriro.sdk.arcloud.ext.nameWithoutExtension
import com.fenriro.sdk.arcloud.ext.unpackZip
import com.fenriro.sdk.arcloud.manager.ArEffectsResourceManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.HttpException
import java.io.File
import java.io.IOException
import java.io.InputStream

class EffectsRemoteDataSource(
    private val effectsApi: EffectsApi,
    private val arEffectsCloudUrl: Lazy<String>,
    private val arEffectsResourceManager: ArEffectsResourceManager,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    suspend fun getEffectsList(): EffectsLoadingResult<List<ArEffect>> = withContext(ioDispatcher) {
        try {
            // The URL is read through Lazy, so it is computed on the first list request rather
            // than when this class is built.
            val response = effectsApi.getEffects(arEffectsCloudUrl.value)
            EffectsLoadingResult.Success(
                response.effects.map {
                    it.mapToArEffect()
                }
            )
        } catch (ex: Exception) {
            Log.w("EffectsRemoteDataSource", ex)
            EffectsLoadingResult.Error(ex)
        }
    }

    suspend fun getEffectData(url: String): EffectsLoadingResult<String> = withContext(ioDispatcher) {
        try {
            val response = effectsApi.getEffectData(url)

            val statFs = StatFs(
                arEffectsResourceManager.storageEffectsDir.path
            )

            // Requires three times the download size to be free, so a 10 MB archive needs 30 MB
            // available; OkHttp reports -1 for an unknown length, which makes the product negative
            // and lets the check pass.
            if (response.contentLength() * EFFECTS_LENGTH_MULTIPLIER > statFs.availableBytes) {
                throw NotEnoughDiskSpaceException()
            }

            // The archive is stored under the URL's file name without its extension.
            writeEffectToMemory(response, url.nameWithoutExtension)
        } catch (ex: HttpException){
            Log.w("EffectsRemoteDataSource", ex)
            // Map client and server HTTP errors to effect-specific exceptions
            when(ex.code()){
                in 400..415 -> EffectsLoadingResult.Error(MaskNotFoundException(ex.code()))
                in 500..505 -> EffectsLoadingResult.Error(EffectsServerException(ex.code()))
                else -> EffectsLoadingResult.Error(ex)
            }
        }
        catch (ex: Exception) {
            Log.w("EffectsRemoteDataSource", ex)
            EffectsLoadingResult.Error(ex)
        }
    }

    private suspend fun writeEffectToMemory(
        body: ResponseBody,
        effectFileName: String
    ): EffectsLoadingResult<String> = withContext(ioDispatcher) {
        // If a file already exists at this path, outputStream overwrites it.
        val tempEffect = File("${arEffectsResourceManager.storageEffectsDir}/$effectFileName$ZIP_EXTENSION")
        try {
            saveToFile(body.byteStream(), tempEffect)
            val effectDir = unpackZip(tempEffect)
            EffectsLoadingResult.Success(effectDir.toString())
        } catch (ex: Exception) {
            Log.w("EffectsRemoteDataSource", ex)
            EffectsLoadingResult.Error(ex)
        } finally {
            // Runs after both success and failure, so the zip is always removed and only the
            // unpacked contents stay.
            tempEffect.delete()
        }
    }

    private suspend fun saveToFile(inputStream: InputStream, targetFile: File) {
        withContext(ioDispatcher) {
            // Both use blocks close their streams even when copyTo throws; closing the input also
            // releases the response body.
            inputStream.use { input ->
                targetFile.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
        }
    }

    private suspend fun writePreviewToMemory(
        body: ResponseBody,
        effectFileName: String
    ): File? = withContext(ioDispatcher) {
        try {
            val previewFile = File("${arEffectsResourceManager.storagePreviewsDir}/$effectFileName$PNG_EXTENSION")
            saveToFile(body.byteStream(), previewFile)
            previewFile
        } catch (e: IOException) {
            Log.w("EffectsRemoteDataSource", e)
            null
        }
    }

    companion object {
        private const val ZIP_EXTENSION = ".zip"
        private const val PNG_EXTENSION = ".png"

        /**
         * Factor applied to the content length in the free-space check of getEffectData.
         */
        private const val EFFECTS_LENGTH_MULTIPLIER = 3
    }
}
