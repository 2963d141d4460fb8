/*
 * Gives editor view models coroutine helpers tied to viewModelScope, so their work is cancelled
 * when the view model is cleared. async runs its body on CoroutineDispatcherProvider.IO and
 * returns a Deferred, and launchCoroutine runs with whatever context the caller passes.
 */
package com.fenriro.sdk.veui.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.ve.domain.VideoRecordRange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

abstract class EditorBaseViewModel : ViewModel() {
    protected fun <T> async(body: suspend CoroutineScope.() -> T) =
        viewModelScope.async(CoroutineDispatcherProvider.IO, block = body)

    protected fun launchCoroutine(context: CoroutineContext = EmptyCoroutineContext, body: suspend CoroutineScope.() -> Unit) =
        viewModelScope.launch(context = context, block = body)

    /**
     * Returns a new list in which every range gets the same additional audio volume.
     */
    protected fun applyAdditionalAudioVolume(input: List<VideoRecordRange>, volume: Float): List<VideoRecordRange> {
        return input.map { it.copy(additionalAudioSourceVolume = volume) }
    }
}
