/*
 * Result of loading auto-cut themes: either the theme list or an error message, which may be null.
 */
package com.fenriro.sdk.ve.data.autocut

sealed class AutoCutLoadingState {
    data class Success(val themes: List<AutoCutTheme>) : AutoCutLoadingState()
    data class Error(val message: String?) : AutoCutLoadingState()
}
