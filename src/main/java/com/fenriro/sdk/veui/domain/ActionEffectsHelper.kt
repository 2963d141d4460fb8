package com.fenriro.sdk.veui.domain

import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.ve.effects.TypedTimedEffect
import java.util.Stack

/**
 * Undo history of one effects panel (masks, visual or time effects of [effectType]) while it is
 * open. [currentEffects] are the effects that were on the video when the panel opened. Undo first
 * takes back the effects applied in the panel, then the earlier ones; cancel lists what has to be
 * reverted to get back to [currentEffects].
 */
class ActionEffectsHelper(
    val currentEffects: Stack<TypedTimedEffect<*>>,
    private val effectType: Int
) {

    /** An effect applied ([APPLIED]) or taken away ([DELETED]) while the panel is open. */
    data class Action(val type: Int, val effect: EffectDrawable)

    private val appliedEffects = Stack<EffectDrawable>()
    private val deletedEffects = mutableListOf<EffectDrawable>()

    fun put(drawable: EffectDrawable, type: Int) {
        if (type == effectType) {
            appliedEffects.push(drawable)
        }
    }

    /**
     * The effect to take away: the last one applied in the panel, else the topmost earlier effect
     * not yet taken away; null when there is none.
     */
    fun undo(): EffectDrawable? {
        if (appliedEffects.isNotEmpty()) {
            return appliedEffects.pop()
        }
        val deletedUuids = deletedEffects.map { it.uuid }
        val previous = currentEffects.lastOrNull {
            it.drawable.type == effectType && it.drawable.uuid !in deletedUuids
        } ?: return null
        deletedEffects.add(previous.drawable)
        return previous.drawable
    }

    /**
     * What reverts the panel's changes: the applied effects to remove again and the earlier ones
     * to restore; null when nothing changed. The history is cleared.
     */
    fun cancel(): List<Action>? {
        val actions = appliedEffects.map { Action(APPLIED, it) } + deletedEffects.map { Action(DELETED, it) }
        appliedEffects.clear()
        deletedEffects.clear()
        return actions.ifEmpty { null }
    }

    fun containsAppliedEffects(): Boolean = appliedEffects.isNotEmpty()

    fun containsAppliedEffectsOfType(type: Int): Boolean = appliedEffects.any { it.type == type }

    fun containsChanges(): Boolean = appliedEffects.isNotEmpty() || deletedEffects.isNotEmpty()

    companion object {
        const val APPLIED = 10
        const val DELETED = 11
    }
}
