/*
 * Keeps the editor's timed effects and music tracks in memory and notifies registered listeners
 * whenever either changes. Visual and speed effects go into separate stacks of one shared Effects
 * object. Adding, removing or updating a speed effect re-maps the editor music tracks against the
 * new speed stack before listeners hear of the change. The query methods scan the visual stack by
 * drawable type code. prepare reads volumes and the auto-cut flag from the session file, and
 * resetVolumes puts both volumes back to the unset value -1 so that a later prepare reloads them.
 */
package com.fenriro.sdk.veui.domain

import android.os.ParcelUuid
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.TypedTimedEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.recalculateEffect
import java.util.Stack
import java.util.UUID

class VideoEditorEffectsRepository(
    private val sessionHelper: EditorSessionHelper
) : EffectsRepository {
    /**
     * Listeners are held in sets, so registering the same lambda instance twice has no effect and
     * each listener runs once per change.
     */
    private val effectsCallbacks = mutableSetOf<(Effects) -> Unit>()
    private val musicEffectsCallbacks = mutableSetOf<(List<MusicEffect>) -> Unit>()

    override val effects: Effects = Effects()
    /**
     * Backing list for musicEffects; the getter returns this same list rather than a copy, so
     * callers see later changes to it.
     */
    private val internalMusicEffects = mutableListOf<MusicEffect>()

    private fun invoke(set: Set<(Effects) -> Unit>, data: Effects) =
        set.forEach { it.invoke(data) }

    private fun invoke(set: Set<(List<MusicEffect>) -> Unit>, data: List<MusicEffect>) =
        set.forEach { it.invoke(data) }

    override fun addEffect(effect: TypedTimedEffect<*>) {
        // A new color filter (type 0) replaces the current LUT
        if (effect.drawable.type == 0) {
            effects.removeLut()
        }
        when (effect) {
            is SpeedTimedEffect -> {
                effects.speedStack.push(effect)
                // Music is recalculated before listeners run, so they see tracks already matched
                // to the new speed stack.
                recalculateMusicEffects()
            }

            is VisualTimedEffect -> effects.visualStack.push(effect)
        }
        invoke(effectsCallbacks, effects)
    }

    /**
     * Bulk form of addEffect, with differences: a type-0 effect does not remove the LUT here,
     * music is recalculated at most once, and effects listeners fire once for the whole list, even
     * when the list is empty.
     */
    override fun addEffects(effects: List<TypedTimedEffect<*>>) {
        effects.forEach { effect ->
            when (effect) {
                is SpeedTimedEffect -> this.effects.speedStack.push(effect)
                is VisualTimedEffect -> this.effects.visualStack.push(effect)
            }
        }
        if (effects.any { it is SpeedTimedEffect }) {
            recalculateMusicEffects()
        }
        invoke(effectsCallbacks, this.effects)
    }

    override fun addEffectsCallback(callback: (Effects) -> Unit) {
        effectsCallbacks.add(callback)
    }

    override fun addMusicEffect(effect: MusicEffect) {
        // A track with the same uuid is replaced in place and keeps its position; otherwise the
        // track is appended.
        internalMusicEffects.indexOfFirst { it.uuid == effect.uuid }.let {
            if (it != -1) {
                internalMusicEffects[it] = effect
            } else {
                internalMusicEffects.add(effect)
            }
        }
        invoke(musicEffectsCallbacks, internalMusicEffects)
    }

    override fun addMusicEffectsCallback(callback: (List<MusicEffect>) -> Unit) {
        musicEffectsCallbacks.add(callback)
    }

    override var musicEffects: List<MusicEffect>
        get() = internalMusicEffects
        set(value) {
            // Clearing and refilling, rather than reassigning, keeps the same list instance that
            // the getter hands out.
            internalMusicEffects.clear()
            internalMusicEffects.addAll(value)
            invoke(musicEffectsCallbacks, internalMusicEffects)
        }

    override fun containsBlurEffect(): Boolean =
        effects.visualStack.any { it.drawable.type == 6 }

    override fun containsCaptionsEffect(): Boolean =
        effects.visualStack.any { it.drawable.type == 10 }

    override var isAutoCutFlagUserForClosedCaptionsProcessing: Boolean = false

    override fun containsColorEffect(): Boolean =
        effects.visualStack.any { it.drawable.type == 0 }

    override fun containsMaskEffect(): Boolean =
        effects.visualStack.any { it.drawable.type == 4 }

    /**
     * True if any visual effect has drawable type 7, 2 or 10.
     */
    override fun containsObjectEffect(): Boolean =
        effects.visualStack.any {
            when (it.drawable.type) {
                7, 2, 10 -> true
                else -> false
            }
        }

    /**
     * True if any visual effect has type 0, 4 or 1, or if the speed stack holds anything at all.
     */
    override fun containsEditorEffects(): Boolean =
        containsColorEffect() || containsMaskEffect() || containsVisualEffect() || containsTimeEffect()

    override fun containsStickerEffect(): Boolean =
        effects.visualStack.any { it.drawable.type == 2 }

    override fun containsTextEffect(): Boolean =
        effects.visualStack.any { it.drawable.type == 7 }

    override fun containsTimeEffect(): Boolean =
        effects.speedStack.isNotEmpty()

    override fun containsVisualEffect(): Boolean =
        effects.visualStack.any { it.drawable.type == 1 }

    override fun containsAutoCutEffects(): Boolean {
        return effects.autocutStack.isNotEmpty()
    }

    override fun clearAutoCutEffects() {
        effects.autocutStack.clear()
    }

    /**
     * Replaces the auto-cut stack rather than appending to it, and notifies no listener.
     */
    override fun addAutoCutEffects(autocutEffects: List<VisualTimedEffect>) {
        effects.autocutStack.clear()
        effects.autocutStack.addAll(autocutEffects)
    }

    override fun findEffect(uuid: UUID): TypedTimedEffect<*>? = effects.getEffect(uuid)

    override fun maskEffects(): Stack<TypedTimedEffect<*>> =
        extractEffectsByType(effects.visualStack, 4)

    /**
     * Groups the results by type in the order 7, 2, 6, 10, keeping stack order within each group.
     */
    override fun objectEffects(): Stack<TypedTimedEffect<*>> = Stack<TypedTimedEffect<*>>().apply {
        addAll(extractEffectsByType(effects.visualStack, 7))
        addAll(extractEffectsByType(effects.visualStack, 2))
        addAll(extractEffectsByType(effects.visualStack, 6))
        addAll(extractEffectsByType(effects.visualStack, 10))
    }

    override fun prepare() {
        SessionJsonSerializer.deserializeEditorEffects(sessionHelper.sessionParamsFile)
            .also {
                // Only volumes that are still unset (-1) are taken from the session
                if (originalVideoVolume == -1f) {
                    originalVideoVolume = it.videoVolume
                }
                if (additionalAudioVolume == -1f) {
                    additionalAudioVolume = it.additionalSourceVolume
                }
                // Overwritten on every call; it is true only when the session holds at least one
                // auto-cut effect.
                isAutoCutFlagUserForClosedCaptionsProcessing = it.autoCutEffects.effects.isNotEmpty()
            }
    }

    override fun removeEffect(uuid: UUID): Boolean {
        // The type is read before removal, because the effect can no longer be looked up
        // afterwards.
        val effectIsSpeed = effects.getEffect(uuid) is SpeedTimedEffect
        return if (effects.removeEffect(uuid)) {
            if (effectIsSpeed) {
                recalculateMusicEffects()
            }
            invoke(effectsCallbacks, effects)
            true
        } else {
            false
        }
    }

    override fun removeEffectsCallback(callback: (Effects) -> Unit) {
        effectsCallbacks.remove(callback)
    }

    /**
     * Listeners are notified only when a LUT was actually removed.
     */
    override fun removeLut(): Boolean = effects.removeLut().also {
        if (it) {
            invoke(effectsCallbacks, effects)
        }
    }

    override fun removeMusicEffect(uuid: ParcelUuid): Boolean {
        val removed = internalMusicEffects.removeAll { it.uuid == uuid }
        if (removed) {
            invoke(musicEffectsCallbacks, internalMusicEffects)
        }
        return removed
    }

    override fun removeMusicEffectsCallback(callback: (List<MusicEffect>) -> Unit) {
        musicEffectsCallbacks.remove(callback)
    }

    override fun resetEffects() {
        effects.clear()
        // The setter notifies music listeners first, so effects listeners run after them.
        musicEffects = emptyList()
        invoke(effectsCallbacks, effects)
    }

    override fun resetVolumes() {
        originalVideoVolume = -1f
        additionalAudioVolume = -1f
    }

    override var originalVideoVolume: Float = -1f
    override var additionalAudioVolume: Float = -1f

    /**
     * Returns only the speed-stack entries whose drawable type is 3.
     */
    override fun timeEffects(): Stack<TypedTimedEffect<*>> =
        extractEffectsByType(effects.speedStack, 3)

    override fun updateEffect(effect: TypedTimedEffect<*>): Boolean {
        // The speed stack is searched only when nothing matched in the visual stack, because ||
        // short-circuits.
        val removed = effects.visualStack.removeAll { it.provideUuid() == effect.provideUuid() }
                || effects.speedStack.removeAll { it.provideUuid() == effect.provideUuid() }
        if (removed) {
            // Re-adding pushes the effect on top of its stack instead of at its old position, and
            // a type-0 effect removes the LUT again.
            addEffect(effect)
        }
        return removed
    }

    /**
     * Unset volumes (-1) also count as changed; only exactly 1f for both volumes counts as
     * unchanged.
     */
    override fun videoVolumeHasChanged(): Boolean =
        originalVideoVolume != 1f || additionalAudioVolume != 1f

    override fun visualEffects(): Stack<TypedTimedEffect<*>> =
        extractEffectsByType(effects.visualStack, 1)

    /**
     * Builds a new stack, so pushes or pops by callers leave the repository's stacks untouched,
     * though the effect objects are shared.
     */
    private fun extractEffectsByType(
        src: Stack<out TypedTimedEffect<*>>,
        type: Int
    ): Stack<TypedTimedEffect<*>> = Stack<TypedTimedEffect<*>>().apply {
        src.forEach {
            if (it.drawable.type == type) {
                push(it)
            }
        }
    }

    /**
     * filterIsInstance drops tracks that are not EditorMusicEffect, and the setter then notifies
     * the music listeners.
     */
    private fun recalculateMusicEffects() {
        musicEffects = musicEffects
            .filterIsInstance<EditorMusicEffect>()
            .map { it.recalculateEffect(this.effects.speedStack) }
    }

}
