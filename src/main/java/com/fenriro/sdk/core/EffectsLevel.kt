package com.fenriro.sdk.core

/**
 * Level of AR effects a device can run. Only EFFECTS_L0_NO_MASK disables face masks.
 */
enum class EffectsLevel {
    EFFECTS_L0_NO_MASK,
    EFFECTS_L1_LOW,
    EFFECTS_L2_MEDIUM,
    EFFECTS_L3_HIGH
}
