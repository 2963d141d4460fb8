/*
 * Holds an audio effect's playback range and offset as an immutable value compared field by field.
 */
package com.fenriro.sdk.ve.flow.session

/**
 * The LongRange includes both of its endpoints.
 */
data class AudioEffectInfo(val playbackRange: LongRange, val playbackOffset: Long)
