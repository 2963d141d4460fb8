/*
 * Stateless predicate that accepts only effects whose isLocal flag is set.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.core.effects.CheckableArEffect

object LocalEffectPredicate : (CheckableArEffect) -> Boolean {
    override fun invoke(effect: CheckableArEffect): Boolean = effect.isLocal
}
