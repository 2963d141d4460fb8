/*
 * Starts downloading the AR effect by title, scoped to the view model's lifetime.
 */
package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.effects.Effect

internal suspend fun EditorViewModel.downloadEffectCoroutine(effect: Effect) {
    arEffectHandler.downloadEffect(effect.title, viewModelScope)
}
