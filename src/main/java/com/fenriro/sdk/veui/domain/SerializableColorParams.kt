package com.fenriro.sdk.veui.domain

/**
 * The colour (LUT) effect applied to the video, by name.
 */
data class SerializableColorParams(val title: String)
