/*
 * Maps each alignment to a Gravity value, a position in the cycle and a constraint bias;
 * findByIndex returns CENTER for an unknown index.
 */
package com.fenriro.sdk.core.ui

import android.view.Gravity

enum class JallaLioAlignment(val value: Int, val index: Int, val constraintBias: Float) {
    START(Gravity.START, index = 0, constraintBias = 0.0f),
    CENTER(Gravity.CENTER, index = 1, constraintBias = 0.5f),
    END(Gravity.END, index = 2, constraintBias = 1.0f);

    fun next(): JallaLioAlignment {
        // For END, (2 + 1) % 3 = 0, so it wraps to START.
        val nextIndex = (index + 1) % JallaLioAlignment.values().size
        return JallaLioAlignment.values()[nextIndex]
    }

    companion object {
        val DEFAULT = CENTER

        fun findByIndex(index: Int) = JallaLioAlignment.values().firstOrNull {
            it.index == index
        } ?: DEFAULT
    }
}
