package com.fenriro.sdk.ve.domain

import com.fenriro.sdk.core.effects.ThemeProvider
import com.fenriro.sdk.core.effects.ThemeParams

/**
 * Theme source without themes, for when no auto-cut theme engine is available.
 */
class EmptyThemeProvider : ThemeProvider {

    override fun provide(params: ThemeParams, shouldContinueProcessing: () -> Boolean): List<String> =
        emptyList()
}
