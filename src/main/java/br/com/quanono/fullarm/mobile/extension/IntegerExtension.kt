/*
 * Integer helper that returns the distance between a value and 100.
 */
package br.com.quanono.fullarm.mobile.extension

import kotlin.math.abs

/**
 * Example: 30 gives 70, 130 gives 30 and -20 gives 120.
 */
fun Int.invertPercentage() = abs(this - 100)
