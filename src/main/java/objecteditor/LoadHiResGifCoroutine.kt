/*
 * Loads a sticker's full resolution file from a file URI and, if loading succeeds, reports the
 * sticker as loaded on the main dispatcher.
 */
package objecteditor

import android.net.Uri
import android.os.ParcelUuid
import android.util.Log
import androidx.core.net.toFile
import com.fenriro.sdk.veui.data.StickerLoadingException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LoadHiResGifCoroutine(
    private val viewModel: ObjectEffectEditorViewModel,
    private val uri: Uri,
    private val text: String,
    private val effectId: ParcelUuid
) {
    suspend fun invokeSuspend() {
        try {
            viewModel.getStickerLoader().loadStickerFile(uri.toFile(), text)
            withContext(Dispatchers.Main) {
                SelectEffectCoroutine(viewModel, effectId).invokeSuspend()
            }
        } catch (e: StickerLoadingException) {
            Log.w("EffectEditorViewModel", e)
        }
    }
}
