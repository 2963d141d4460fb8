package com.fenriro.sdk.veui.domain

/**
 * A GIF sticker of the sticker library: a small [previewUrl] for the list and the [fullUrl] GIF
 * put on the video.
 */
data class Sticker(
    val id: String,
    val previewUrl: String,
    val fullUrl: String,
    val title: String
)
