/*
 * Restores a list of effects into the view model: it applies their caption style and either
 * observes hi-res loading or idles the captions. It records them as initial and caption effects,
 * then reloads low resolution stickers and reapplies blurs.
 */
package objecteditor

import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import objecteditor2.EditorState

internal class RestoreEffectsCoroutine(
    private val viewModel: ObjectEffectEditorViewModel,
    private val effects: List<ObjectEffect>
) {

    suspend fun invokeSuspend() {
        viewModel.applyCaptionStyleStatic(viewModel.applyCaptionsStyleStatic(effects))
        val uuid = viewModel.getInitEffectData().uuid
        // A set init effect id takes priority; the idle state is posted only when no id is set and
        // the effect list check fails.
        if (uuid != null) {
            viewModel.startObservingHiRes(uuid)
        } else if (!(viewModel.checkEffectList(effects))) {
            viewModel.getCaptionsEventData().value = Event(EditorState.IdleState)
        }
        viewModel.setInitialEffects(effects.toList())
        // Caption effects are derived from the stored initial effects, so this has to follow
        // setInitialEffects.
        viewModel.setCaptionEffects(viewModel.mapPlayableEffects(viewModel.getInitialEffects()))
        viewModel.setEffectListDefaults(effects)
        // Stickers still showing a low resolution preview get their full resolution file loaded
        val stickerEffects = effects.filterIsInstance<ObjectEffect.StickerEffect>()
        for (element in stickerEffects) {
            if (!(element.isHiRes)) {
                viewModel.loadHiResGif(element.uuid, element.uri, element.hiResUrl)
            }
        }
        val blurEffects = effects.filterIsInstance<ObjectEffect.BlurEffect>()
        for (element in blurEffects) {
            viewModel.applyBlurEffectUpdate(element)
        }
    }
}
