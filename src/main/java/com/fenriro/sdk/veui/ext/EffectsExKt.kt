package com.fenriro.sdk.veui.ext

import com.fenriro.sdk.core.effects.EffectDrawable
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
