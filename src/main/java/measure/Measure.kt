@file:JvmName("Measure")

package measure

import kotlin.math.roundToInt

/**
 * A length on the timeline, in fractional pixels, as whole pixels for a view's layout size:
 * rounded to the nearest pixel (3000 ms at 0.1 px per ms gives 300).
 */
fun toPixels(value: Double): Int = value.roundToInt()
