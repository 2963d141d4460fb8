package com.fenriro.sdk.audiobrowser.ui.musiclibrary

/**
 * Animation length in milliseconds, used by this adapter.
 */
private const val ANIMATION_DURATION = 300L
