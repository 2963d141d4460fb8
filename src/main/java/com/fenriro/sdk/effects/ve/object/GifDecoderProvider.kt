package com.fenriro.sdk.effects.ve.`object`

import android.net.Uri

/**
 * Opens GIF files for drawing.
 */
interface GifDecoderProvider {

    fun provide(uri: Uri): GifDecoder
}
