/*
 * Exposes the stickers API key from the editor configuration, read once when the provider is
 * built.
 */
package com.fenriro.sdk.veui.data.stickers

import com.fenriro.sdk.veui.data.EditorConfig

class StickerKeyProvider(
    editorConfig: EditorConfig
) {
    val stickerKey: String = editorConfig.stickersApiKey
}
