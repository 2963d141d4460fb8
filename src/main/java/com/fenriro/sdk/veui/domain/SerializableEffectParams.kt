package com.fenriro.sdk.veui.domain

/**
 * Common type of every effect stored in the session params file: object effects, music effects
 * and timed effects.
 */
interface SerializableEffectParams
