/*
 * Builds the ordered list of editor actions for one object effect type, gated by the two configs,
 * the sticker key, the license and the captions flag; Delete is always appended last.
 */
package objecteditor2

import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.stickers.StickerKeyProvider
import com.fenriro.sdk.veui.domain.effects.ObjectEffect

internal class DefaultActionProvider(
    private val editorConfig: EditorConfig,
    private val objectEditorConfig: ObjectEditorConfig,
    private val stickerKeyProvider: StickerKeyProvider
) : ActionProvider {

    /**
     *  Returns list of actions that should be available in object editor UI
     */
    override fun provideActions(
        effectType: Class<out ObjectEffect>,
        params: ActionProviderParams
    ): List<ObjectAction> {
        val actions = mutableListOf<ObjectAction>()

        // This is an exact class match, so a subclass of TextEffect would not count as text.
        val isTextType = effectType == ObjectEffect.TextEffect::class.java
        // With showObjectEffectsTogether, the text-side actions appear for every effect type.
        val showTextEffectActions =
            isTextType || objectEditorConfig.showObjectEffectsTogether
        if (showTextEffectActions && editorConfig.supportsJallaLio) {
            actions += ObjectAction.TextAction()
        }
        // Recreating captions needs a real text type even when effects are shown together.
        if (isTextType && params.enableCaptions && FenriroLicenseManager.getLicense().supportsClosedCaptions) {
            actions += ObjectAction.RecreateCaptionsAction()
        }
        // For example, a sticker type with showObjectEffectsTogether false and a non-empty key
        // yields only Sticker, then Delete.
        if ((effectType == ObjectEffect.StickerEffect::class.java
                    || objectEditorConfig.showObjectEffectsTogether)
            && stickerKeyProvider.stickerKey.isNotEmpty()
        ) {
            actions += ObjectAction.StickerAction()
        }
        if (showTextEffectActions) {
            if (editorConfig.supportsTextStyles) {
                actions += ObjectAction.StyleAction()
            }
            actions += ObjectAction.EditAction()
        }
        actions += ObjectAction.DeleteAction()

        return actions
    }
}
