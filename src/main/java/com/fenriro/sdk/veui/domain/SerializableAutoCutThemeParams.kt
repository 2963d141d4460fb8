package com.fenriro.sdk.veui.domain

/**
 * The auto cut themes offered for a session and the index of the chosen one.
 */
data class SerializableAutoCutThemeParams(
    val selectedThemeIndex: Int,
    val themes: List<SerializableAutoCutTheme>
)
