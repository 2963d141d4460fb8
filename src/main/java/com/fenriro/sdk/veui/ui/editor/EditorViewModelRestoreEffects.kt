/*
 * Begins restoring saved editor effects. It restarts a delayed loading-indicator job, raises the
 * restoration flag, reads the effects from the session file and keeps them in serializedEffects,
 * then applies them on the main dispatcher through restoreEffectsData.
 */
package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun EditorViewModel.restoreEffectsCoroutine() {
    run {
        // Any earlier indicator job is cancelled first, so only one delayed indicator is pending.
        effectsWaitLoadingJob?.cancel()
        effectsWaitLoadingJob = viewModelScope.launch(EmptyCoroutineContext) {
            showEffectsLoadingAfterDelay()
        }
        isEffectRestorationInProgress.set(true)
        val effects = SessionJsonSerializer.deserializeEditorEffects(sessionHelper.sessionParamsFile)
        serializedEffects = effects
        withContext(CoroutineDispatcherProvider.main) {
            restoreEffectsData(effects)
        }
    }
}
