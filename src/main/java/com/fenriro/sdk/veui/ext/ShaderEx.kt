/*
 * Rotates a shader's local matrix by the given degrees about its origin and returns the same
 * shader for chaining.
 */
package com.fenriro.sdk.veui.ext

import android.graphics.Matrix
import android.graphics.Shader

fun Shader.withRotation(degrees: Float) = also {
    val matrix = Matrix().apply {
        setRotate(degrees)
    }
    setLocalMatrix(matrix)
}
