/*
 * Face AR counts as supported unless effects level is EFFECTS_L0_NO_MASK.
 */
@file:JvmName("HardwareClassKt")

package com.fenriro.sdk.core

val HardwareClass.supportsFaceAR: Boolean
    get() = this.effectsClass != EffectsLevel.EFFECTS_L0_NO_MASK
