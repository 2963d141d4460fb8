@file:JvmName("AspectRatioKt")

package com.fenriro.sdk.core

val AspectRatio.isVerticalOrientation: Boolean
    get() = aspect < 1.0

/**
 * Returns this when the orientation already matches, otherwise the inverse (0.5 becomes 2.0).
 * Exactly 1.0 counts as horizontal.
 */
fun AspectRatio.getForOrientation(verticalOrientation: Boolean): AspectRatio {
    return if ((isVerticalOrientation && verticalOrientation) || (!isVerticalOrientation && !verticalOrientation)) {
        // Orientations is equal, leave provided aspect
        this
    } else {
        // Make reverse aspect
        AspectRatio(1 / aspect)
    }
}
