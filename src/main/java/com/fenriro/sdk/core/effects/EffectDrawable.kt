package com.fenriro.sdk.core.effects

import java.util.UUID

/**
 * An effect that can be placed on the timeline.
 */
interface EffectDrawable {
    val name: String

    /**
     * Kind of effect: 1 visual, 3 time, 4 AR mask, 8 transition.
     */
    val type: Int

    /**
     * Identity of this instance on the timeline.
     */
    val uuid: UUID
}
