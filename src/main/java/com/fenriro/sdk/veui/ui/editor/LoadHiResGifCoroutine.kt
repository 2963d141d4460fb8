/*
 * Loads a sticker file from url into the file behind sourceUri, then reports effectUuid on the
 * main dispatcher; a StickerLoadingException is only logged.
 */
package com.fenriro.sdk.veui.ui.editor

import android.net.Uri
import android.os.ParcelUuid
import android.util.Log
import androidx.core.net.toFile
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.veui.data.StickerLoadingException
import kotlinx.coroutines.withContext

internal suspend fun EditorViewModel.loadHiResGifCoroutine(sourceUri: Uri, url: String, effectUuid: ParcelUuid) {
    try {
        // toFile accepts only a file-scheme Uri.
        stickerLoader.loadStickerFile(sourceUri.toFile(), url)
        withContext(CoroutineDispatcherProvider.main) {
            handleLoadHiResStickerResult(effectUuid)
        }
    } catch (error: StickerLoadingException) {
        Log.w("EditorViewModel", error)
    }
}
