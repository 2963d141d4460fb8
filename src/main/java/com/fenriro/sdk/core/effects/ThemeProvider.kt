package com.fenriro.sdk.core.effects

/**
 * Generates AutoCut themes for a set of clips.
 */
interface ThemeProvider {

    /**
     * @param shouldContinueProcessing polled during generation; false cancels it
     * @return one JSON object text per theme, or null when none could be generated
     */
    fun provide(params: ThemeParams, shouldContinueProcessing: () -> Boolean): List<String>?
}
