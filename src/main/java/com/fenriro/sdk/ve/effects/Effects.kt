package com.fenriro.sdk.ve.effects

import java.util.Stack
import java.util.UUID

/**
 * The timed effects of a video: visual effects and speed effects in the order they were applied
 * (later ones are drawn over earlier ones), and the effects of the chosen auto-cut theme.
 */
class Effects(
    val visualStack: Stack<VisualTimedEffect> = Stack(),
    val speedStack: Stack<SpeedTimedEffect> = Stack(),
    val autocutStack: Stack<VisualTimedEffect> = Stack()
) {

    /**
     * Effects holding [visualEffects] as its visual stack.
     */
    constructor(visualEffects: Stack<VisualTimedEffect>) : this(visualEffects, Stack(), Stack())

    /**
     * Looks in the visual, then the speed, then the auto-cut stack; the first effect applied wins.
     */
    fun getEffect(uuid: UUID): TypedTimedEffect<*>? =
        visualStack.firstOrNull { it.provideUuid() == uuid }
            ?: speedStack.firstOrNull { it.provideUuid() == uuid }
            ?: autocutStack.firstOrNull { it.provideUuid() == uuid }

    /**
     * Removes every effect with this uuid from the visual and speed stacks.
     *
     * @return whether anything was removed
     */
    fun removeEffect(uuid: UUID): Boolean {
        val visualRemoved = visualStack.removeAll { it.provideUuid() == uuid }
        val speedRemoved = speedStack.removeAll { it.provideUuid() == uuid }
        return visualRemoved || speedRemoved
    }

    /**
     * Removes the colour filters (LUTs, drawable type 0).
     *
     * @return whether one was removed
     */
    fun removeLut(): Boolean = visualStack.removeAll { it.drawable.type == LUT_TYPE }

    /**
     * A new collection without the effects whose drawable is of [type]; this one stays as it is.
     */
    fun removeByType(type: Int): Effects = Effects(
        visualStack.filterTo(Stack()) { it.drawable.type != type },
        speedStack.filterTo(Stack()) { it.drawable.type != type },
        autocutStack.filterTo(Stack()) { it.drawable.type != type }
    )

    fun clear() {
        visualStack.clear()
        speedStack.clear()
        autocutStack.clear()
    }

    private companion object {
        const val LUT_TYPE = 0
    }
}
