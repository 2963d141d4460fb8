package com.fenriro.sdk.core.params

/*
Contains touch x, y and id.
 */
data class TouchParams(val x: Float, val y: Float, val id: Long)
