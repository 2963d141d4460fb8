/*
 * Tells the view model that the high resolution sticker with the given id has finished loading.
 */
package objecteditor

import android.os.ParcelUuid

internal class SelectEffectCoroutine(
    private val viewModel: ObjectEffectEditorViewModel,
    private val effectId: ParcelUuid
) {
    suspend fun invokeSuspend() {
        viewModel.onHiResStickerLoaded(effectId)
    }
}
