package com.fenriro.sdk.core.domain

import java.math.BigInteger

/**
 * Exact fraction [num] / [den], used for media timestamps in seconds (for example a nanosecond
 * time as `Rational(timeNs, 1_000_000_000)`), so sums of many small durations do not drift.
 *
 * The constructor keeps the given numbers; results of arithmetic are reduced. Equality and
 * ordering compare values, so 1/2 equals 2/4. The denominator must not be 0.
 */
class Rational @JvmOverloads constructor(
    val num: Long = 0L,
    val den: Long = 1L
) : Comparable<Rational> {

    init {
        require(den != 0L) { "Denominator must not be 0" }
    }

    operator fun plus(other: Rational): Rational =
        of(big(num) * big(other.den) + big(other.num) * big(den), big(den) * big(other.den))

    operator fun minus(other: Rational): Rational =
        of(big(num) * big(other.den) - big(other.num) * big(den), big(den) * big(other.den))

    operator fun times(other: Rational): Rational =
        of(big(num) * big(other.num), big(den) * big(other.den))

    override fun compareTo(other: Rational): Int {
        // num/den - other.num/other.den has the sign of the cross difference times the sign of
        // den * other.den.
        val diff = (big(num) * big(other.den) - big(other.num) * big(den)).signum()
        return if ((den < 0) != (other.den < 0)) -diff else diff
    }

    fun toDouble(): Double = num.toDouble() / den.toDouble()

    /**
     * Integer part, rounded toward zero (7/2 gives 3, -7/2 gives -3).
     */
    fun toLong(): Long = num / den

    fun toInt(): Int = toLong().toInt()

    fun intValue(): Int = toInt()

    override fun equals(other: Any?): Boolean =
        other is Rational && compareTo(other) == 0

    override fun hashCode(): Int {
        val reduced = of(big(num), big(den))
        return 31 * reduced.num.hashCode() + reduced.den.hashCode()
    }

    override fun toString(): String = "$num/$den"

    private companion object {
        private val LONG_MAX = BigInteger.valueOf(Long.MAX_VALUE)

        fun big(value: Long): BigInteger = BigInteger.valueOf(value)

        /**
         * Reduces the fraction and keeps the sign in the numerator. If it still does not fit in
         * Long, both parts are scaled down by the same factor, which keeps the value up to the
         * precision Long allows.
         */
        fun of(numerator: BigInteger, denominator: BigInteger): Rational {
            var n = numerator
            var d = denominator
            if (d.signum() < 0) {
                n = n.negate()
                d = d.negate()
            }
            val gcd = n.gcd(d)
            if (gcd.signum() != 0 && gcd != BigInteger.ONE) {
                n /= gcd
                d /= gcd
            }
            while (n.abs() > LONG_MAX || d > LONG_MAX) {
                n = n.shiftRight(1)
                d = d.shiftRight(1).max(BigInteger.ONE)
            }
            return Rational(n.toLong(), d.toLong())
        }
    }
}
