/*
 * Abbreviates amounts with a K, M, B, T or Qa suffix and two decimals; the Long overload works in
 * floating point, the BigInteger overload divides exactly, and values under 1000, negatives
 * included, come back as plain digits.
 */
package com.veldanix.gts.common.util

import java.math.BigDecimal

object CurrencyFormatter {
    private val THOUSAND = BigDecimal("1000")
    private val MILLION = BigDecimal("1000000")
    private val BILLION = BigDecimal("1000000000")
    private val TRILLION = BigDecimal("1000000000000")
    private val QUADRILLION = BigDecimal("1000000000000000")

    fun format(value: Long): String {
        return when {
            // The first threshold reached wins, so 1_234_567 becomes 1.234567 and prints as 1.23M;
            // String.format uses the default locale's decimal separator.
            value >= 1_000_000_000_000_000L -> "%.2fQa".format(value / 1e15)
            value >= 1_000_000_000_000L  -> "%.2fT".format(value / 1e12)
            value >= 1_000_000_000L      -> "%.2fB".format(value / 1e9)
            value >= 1_000_000L          -> "%.2fM".format(value / 1e6)
            value >= 1_000L              -> "%.2fK".format(value / 1e3)
            else                         -> value.toString()
        }
    }

    fun format(value: java.math.BigInteger): String? {
        val bd = BigDecimal(value)
        return when {
            // Exact division to two places, rounding half up: 2_345_000 gives 2.35M.
            bd >= QUADRILLION -> "${bd.divide(QUADRILLION, 2, java.math.RoundingMode.HALF_UP)}Qa"
            bd >= TRILLION    -> "${bd.divide(TRILLION, 2, java.math.RoundingMode.HALF_UP)}T"
            bd >= BILLION     -> "${bd.divide(BILLION, 2, java.math.RoundingMode.HALF_UP)}B"
            bd >= MILLION     -> "${bd.divide(MILLION, 2, java.math.RoundingMode.HALF_UP)}M"
            bd >= THOUSAND    -> "${bd.divide(THOUSAND, 2, java.math.RoundingMode.HALF_UP)}K"
            else              -> value.toString()
        }
    }
}
