/*
 * Models the auto cut screen as loading, error, restoring or presenting, where the last two carry
 * themes with checked flags.
 */
package com.fenriro.sdk.veui.ui.autocut

import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.ve.data.autocut.AutoCutTheme

sealed class AutoCutState {
    object Loading : AutoCutState()
    object Error : AutoCutState()
    data class Restoring(val autoCutThemes: List<CheckableData<AutoCutTheme>>) : AutoCutState()
    data class Presenting(val autoCutThemes: List<CheckableData<AutoCutTheme>>) : AutoCutState()
}
