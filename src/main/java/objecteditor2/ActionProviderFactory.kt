/*
 * Creates the ActionProvider by passing both editor configs and the sticker key source to a
 * DefaultActionProvider.
 */
package objecteditor2

import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.stickers.StickerKeyProvider

internal fun createActionProvider(
    editorConfig: EditorConfig,
    objectEditorConfig: ObjectEditorConfig,
    stickerKeyProvider: StickerKeyProvider
): ActionProvider = DefaultActionProvider(editorConfig, objectEditorConfig, stickerKeyProvider)
