package com.fenriro.sdk.veui.ext

import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.TypedTimedEffect
import java.util.Stack
import java.util.UUID

/**
 * The search runs bottom to top, so the oldest matching effect wins. It returns null when nothing
 * matches.
 */
fun Stack<out TypedTimedEffect<*>>.findEffectByUuid(uuid: UUID) =
    firstOrNull { effect ->
        effect.provideUuid() == uuid
    }

/**
 * Order is preserved, so the top effect's drawable stays on top.
 */
fun Stack<TypedTimedEffect<*>>.drawablesStack(): Stack<EffectDrawable> {
    return Stack<EffectDrawable>().apply {
        this@drawablesStack.forEach {
            push(it.drawable)
        }
    }
}

fun List<EffectDrawable>.containsUuid(uuid: UUID) = this.firstOrNull { it.uuid == uuid } != null

/**
 * A copy with new stacks and new timed effects (visual drawables copied where they can be), so
 * that edits made in the editor afterwards leave it unchanged, e.g. while it is exported.
 */
fun Effects.deepCopy(): Effects = Effects(
    visualStack.mapTo(Stack()) { it.createCopy() },
    speedStack.mapTo(Stack()) {
        SpeedTimedEffect(
            it.drawable,
            TimeBundle(it.startWindow, it.startTime),
            it.startTotal,
            TimeBundle(it.endWindow, it.endTime),
            it.endTotal
        )
    },
    autocutStack.mapTo(Stack()) { it.createCopy() }
)
