/*
 * Carries an effect list together with a scrollToFirst flag.
 */
package com.fenriro.sdk.veui.ui

import com.fenriro.sdk.core.effects.Effect

data class EffectsData(val effects: List<Effect>, val scrollToFirst: Boolean)
