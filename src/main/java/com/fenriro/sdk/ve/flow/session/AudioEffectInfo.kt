package com.fenriro.sdk.ve.flow.session

import media.MediaRange

/**
 * Value type whose equality, hashCode and copy cover both range and offset.
 */
data class AudioEffectInfo(val playbackRange: MediaRange, val playbackOffset: Long)
