package com.fenriro.sdk.core.effects

/**
 * An effect list item with its selection state.
 *
 * @param isEnabled whether the item reacts to taps
 */
data class CheckableEffect(
    val effect: Effect,
    val checked: Boolean,
    val isEnabled: Boolean
)
