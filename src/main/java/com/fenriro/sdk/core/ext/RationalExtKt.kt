/*
 * Picks the smaller or larger of two Rationals and sums Rationals chosen from each element.
 */
package com.fenriro.sdk.core.ext

import com.fenriro.sdk.core.domain.Rational

/**
 * When a and b are equal, both min and max return a.
 */
fun min(a: Rational, b: Rational): Rational =
    if (a > b) b else a

fun max(a: Rational, b: Rational): Rational =
    if (a < b) b else a

fun <T> Iterable<T>.sumOf(selector: (T) -> Rational): Rational {
    // The sum starts from a Rational built with no arguments.
    var sum = Rational()
    for (element in this) {
        sum += selector(element)
    }

    return sum
}
