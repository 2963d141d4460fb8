/*
 * Maps strings to their lengths, e.g. ["ab", "c"] gives [2, 1].
 */
package com.fenriro.sdk.veui.ext

fun List<String>.toTextSegments(): IntArray = map { it.length }.toIntArray()
